/*
 * Immutable wrapper for the ErrorCode that onError delivers, read through getReason.
 */
package com.brarotro.webrtc.sdk.api.event.call;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class CallErrorEvent {

    private final ErrorCode reason;

    public CallErrorEvent(ErrorCode reason) {
        this.reason = reason;
    }

    public ErrorCode getReason() {
        return reason;
    }
}

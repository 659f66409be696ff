/*
 * Immutable wrapper of the ErrorCode reported to the onError method of a conference listener.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class ErrorEvent {

    private final ErrorCode errorCode;

    public ErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}

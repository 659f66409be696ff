/*
 * Immutable wrapper for the ErrorCode of a hangup, read through getErrorCode.
 */
package com.brarotro.webrtc.sdk.api.event.call;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class CallHangupEvent {

    private final ErrorCode errorCode;

    public CallHangupEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

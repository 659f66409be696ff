package com.brarotro.webrtc.sdk.impl.event.conference;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class ErrorEvent2 {

    /**
     * Not final, but with no setter it never changes after construction.
     */
    private ErrorCode errorCode;

    public ErrorEvent2(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

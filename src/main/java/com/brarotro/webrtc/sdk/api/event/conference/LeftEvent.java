/*
 * Immutable wrapper for the ErrorCode of leaving a conference, read through getErrorCode.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.ErrorCode;

/**
 * NO_ERROR means the conference was left normally.
 */
public class LeftEvent {

    private final ErrorCode errorCode;

    public LeftEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

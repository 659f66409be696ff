/*
 * Immutable carrier for one ErrorCode; same shape as ErrorCodeEvent in this package, but with a
 * final field.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class ConferenceErrorEvent {

    private final ErrorCode errorCode;

    public ConferenceErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

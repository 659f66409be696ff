/*
 * Holds one ErrorCode, set in the constructor; getErrorCode returns that same object.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class PublishVideoConferenceErrorEvent {

    /**
     * Not final, but with no setter it never changes after construction.
     */
    private ErrorCode errorCode;

    public PublishVideoConferenceErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

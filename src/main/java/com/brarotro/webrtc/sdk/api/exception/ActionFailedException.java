/*
 * Checked exception for a failed call action. Only the ErrorCode constructor sets errorCode, so
 * getErrorCode() returns null for the message and cause constructors.
 */
package com.brarotro.webrtc.sdk.api.exception;

import com.brarotro.webrtc.sdk.api.ErrorCode;

public class ActionFailedException extends Exception {

    private ErrorCode errorCode;

    public ActionFailedException(ErrorCode errorCode) {
        super(errorCode.getDescription());
        this.errorCode = errorCode;
    }

    public ActionFailedException(Exception e) {
        super(e);
    }

    public ActionFailedException(String message) {
        super(message);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

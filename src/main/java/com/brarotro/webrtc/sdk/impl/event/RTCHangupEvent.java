/*
 * Wraps one ErrorCode, either passed in or built from an id, name and description. It forwards
 * three getters to it, so both constructors give the same view.
 */
package com.brarotro.webrtc.sdk.impl.event;

import com.brarotro.webrtc.sdk.api.ErrorCode;

/**
 * The end of a call, local or remote, with its reason.
 */
public class RTCHangupEvent {

    private final ErrorCode errorCode;

    public RTCHangupEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public RTCHangupEvent(int id, String name, String description) {
        // The parts are wrapped into an ErrorCode so that it stays the only state, whichever
        // constructor is used.
        this(new ErrorCode(id, name, description));
    }

    public String getDescription() {
        return errorCode.getDescription();
    }

    public int getId() {
        return errorCode.getId();
    }

    public String getName() {
        return errorCode.getName();
    }
}

/*
 * Wraps one ErrorCode and forwards its description, id and name through delegating getters. The
 * wrapped code is the event's only state.
 */
package com.brarotro.webrtc.sdk.impl.event;

import com.brarotro.webrtc.sdk.api.ErrorCode;

/**
 * An error that ends the call.
 */
public class RTCErrorEvent {

    private final ErrorCode errorCode;

    public RTCErrorEvent(ErrorCode errorCode) {
        this.errorCode = errorCode;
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

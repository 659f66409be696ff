package com.brarotro.webrtc.sdk.impl.event;

import com.brarotro.webrtc.sdk.api.ErrorCode;

/**
 * An error that ends the call.
 */
public class RTCErrorEvent {

    private final int id;
    private final String name;
    private final String description;

    public RTCErrorEvent(ErrorCode errorCode) {
        this.id = errorCode.getId();
        this.name = errorCode.getName();
        this.description = errorCode.getDescription();
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

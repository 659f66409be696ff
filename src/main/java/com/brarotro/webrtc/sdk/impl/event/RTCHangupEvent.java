package com.brarotro.webrtc.sdk.impl.event;

import com.brarotro.webrtc.sdk.api.ErrorCode;

/**
 * The end of a call, local or remote, with its reason.
 */
public class RTCHangupEvent {

    private final int id;
    private final String name;
    private final String description;

    public RTCHangupEvent(ErrorCode errorCode) {
        this.id = errorCode.getId();
        this.name = errorCode.getName();
        this.description = errorCode.getDescription();
    }

    public RTCHangupEvent(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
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

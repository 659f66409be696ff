/*
 * Holds an immutable info message: the raw wire type text and its content map. The map is kept by
 * reference, not copied. InfoType.fromString can turn the type into a constant.
 */
package com.brarotro.webrtc.sdk.impl.event;

import java.util.Map;

/**
 * An info message of the remote party; content may be null.
 */
public class RTCCallInfoEvent {

    private final String type;
    private final Map<String, Object> content;

    public RTCCallInfoEvent(String type, Map<String, Object> content) {
        this.type = type;
        this.content = content;
    }

    public Map<String, Object> getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}

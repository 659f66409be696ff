/*
 * Holds the reason, fixed at construction and stored as given, null included.
 */
package com.brarotro.webrtc.sdk.impl.event;

/**
 * The gateway connection ended; the reason may be null.
 */
public class RTCDisconnectedEvent {

    private final String reason;

    public RTCDisconnectedEvent(String reason) {
        this.reason = reason;
    }
}

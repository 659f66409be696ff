/*
 * Holds an immutable pair: a SessionDescription and an early-media flag, both fixed at
 * construction and read back through getters.
 */
package com.brarotro.webrtc.sdk.impl.event;

import org.webrtc.SessionDescription;

/**
 * The remote answer, and whether it opens early media.
 */
public class RTCRemoteDescriptionEvent {

    private final SessionDescription sessionDescription;
    /**
     * Comes only from the constructor argument; nothing here derives it from the description's
     * content.
     */
    private final boolean isEarlyMedia;

    public RTCRemoteDescriptionEvent(SessionDescription sessionDescription, boolean isEarlyMedia) {
        this.sessionDescription = sessionDescription;
        this.isEarlyMedia = isEarlyMedia;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }

    public boolean isEarlyMedia() {
        return isEarlyMedia;
    }
}

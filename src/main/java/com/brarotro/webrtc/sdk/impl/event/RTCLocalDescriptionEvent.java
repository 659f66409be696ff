/*
 * Wraps one SessionDescription immutably. It is set once in the constructor and returned unchanged
 * by the getter.
 */
package com.brarotro.webrtc.sdk.impl.event;

import org.webrtc.SessionDescription;

public class RTCLocalDescriptionEvent {

    private final SessionDescription sessionDescription;

    public RTCLocalDescriptionEvent(SessionDescription sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }
}

/*
 * Wraps one org.webrtc SessionDescription, which holds both the SDP type and its text. The
 * description is set once in the constructor and returned unchanged.
 */
package com.brarotro.webrtc.sdk.impl.event;

import org.webrtc.SessionDescription;

/**
 * The remote offer that changes an established call.
 */
public class RTCCallUpdatingEvent {

    private final SessionDescription sessionDescription;

    public RTCCallUpdatingEvent(SessionDescription sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }
}

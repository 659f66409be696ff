/*
 * Immutable carrier for one WebRTC SessionDescription, stored by reference without a null check,
 * so a null value passes through unchanged.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

import org.webrtc.SessionDescription;

public class SessionDescriptionEvent {

    private final SessionDescription sessionDescription;

    public SessionDescriptionEvent(SessionDescription sessionDescription) {
        this.sessionDescription = sessionDescription;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }
}

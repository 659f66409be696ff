package com.brarotro.webrtc.sdk.impl.event.conference;

/**
 * Carries no data; its type alone tells listeners what happened.
 */
public class ConferenceCreatedEvent {

    public ConferenceCreatedEvent() {
    }
}

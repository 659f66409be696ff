/*
 * Immutable carrier for one tag string, stored as given.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

public class ConferenceTagEvent {

    private final String value;

    public ConferenceTagEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

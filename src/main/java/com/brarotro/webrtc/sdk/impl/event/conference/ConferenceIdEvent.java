/*
 * Immutable carrier for a single id string, stored without validation.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

public class ConferenceIdEvent {

    private final String value;

    public ConferenceIdEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

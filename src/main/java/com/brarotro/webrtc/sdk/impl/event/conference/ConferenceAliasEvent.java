/*
 * Immutable carrier for one alias string, stored without checks.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

public class ConferenceAliasEvent {

    private final String value;

    public ConferenceAliasEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

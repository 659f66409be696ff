/*
 * Field-less marker event; only its class carries any meaning.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

public class ConferenceClosedEvent {

    public ConferenceClosedEvent() {
    }
}

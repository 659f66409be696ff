/*
 * Empty marker event; receivers can only match on its class.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

public class ConferenceLeftEvent {

    public ConferenceLeftEvent() {
    }
}

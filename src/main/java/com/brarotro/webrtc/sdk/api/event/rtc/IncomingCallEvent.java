/*
 * Immutable pairing of an IncomingCall with a map of custom data supplied by the caller, both
 * stored by reference as given.
 */
package com.brarotro.webrtc.sdk.api.event.rtc;

import com.brarotro.webrtc.sdk.api.call.IncomingCall;
import java.util.Map;

/**
 * An incoming call and the custom data its caller attached.
 */
public class IncomingCallEvent {

    private final IncomingCall incomingCall;
    private final Map<String, String> customData;

    /**
     * The map is kept without copying and may be null, since nothing checks it.
     */
    public IncomingCallEvent(IncomingCall incomingCall, Map<String, String> customData) {
        this.incomingCall = incomingCall;
        this.customData = customData;
    }

    public IncomingCall getIncomingCall() {
        return incomingCall;
    }
}

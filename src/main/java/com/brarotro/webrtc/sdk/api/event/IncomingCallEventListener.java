/*
 * Single-method listener for incoming calls; any lambda taking an IncomingCallEvent fits.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.rtc.IncomingCallEvent;

@FunctionalInterface
public interface IncomingCallEventListener {
    void onIncomingCall(IncomingCallEvent incomingCallEvent);
}

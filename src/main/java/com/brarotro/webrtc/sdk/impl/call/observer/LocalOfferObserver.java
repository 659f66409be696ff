/*
 * Handles the result of creating a local offer. A created description is applied at once to the
 * same peer connection, and a creation failure is posted to the event bus as an error event with
 * code 5991.
 */
package com.brarotro.webrtc.sdk.impl.call.observer;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import org.greenrobot.eventbus.EventBus;

public class LocalOfferObserver extends LoggingSdpObserver {

    private EventBus eventSink;
    private PeerConnection peerConnection;

    public LocalOfferObserver(EventBus eventSink, PeerConnection peerConnection){
        this.eventSink = eventSink;
        this.peerConnection = peerConnection;
    }

    @Override
    public void onCreateFailure(String s) {
        eventSink.post(new RTCErrorEvent(new ErrorCode(5991, "EC_UNKNOWN_WEBRTC_ERROR", s)));
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        // Chains into LocalDescriptionObserver, so the event bus only hears about the description
        // once setting it succeeds or fails.
        peerConnection.setLocalDescription(new LocalDescriptionObserver(eventSink, sessionDescription), sessionDescription);
    }
}

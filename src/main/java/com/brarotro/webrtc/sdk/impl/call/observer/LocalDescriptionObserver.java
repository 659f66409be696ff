/*
 * Reports the result of applying a local session description to the event bus. Success posts an
 * event carrying the description this observer was built with. Failure posts an error event that
 * wraps WebRTC's message under code 5991.
 */
package com.brarotro.webrtc.sdk.impl.call.observer;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCLocalDescriptionEvent;

import org.webrtc.SessionDescription;

import org.greenrobot.eventbus.EventBus;

public class LocalDescriptionObserver extends LoggingSdpObserver {

    private final EventBus eventSink;
    /**
     * Captured at construction because onSetSuccess receives no arguments, so the applied
     * description must be stored here.
     */
    private final SessionDescription description;

    public LocalDescriptionObserver(EventBus eventSink, SessionDescription description) {
        this.eventSink = eventSink;
        this.description = description;
    }

    @Override
    public void onSetFailure(String s) {
        eventSink.post(new RTCErrorEvent(new ErrorCode(5991, "EC_UNKNOWN_WEBRTC_ERROR", s)));
    }

    @Override
    public void onSetSuccess() {
        eventSink.post(new RTCLocalDescriptionEvent(description));
    }
}

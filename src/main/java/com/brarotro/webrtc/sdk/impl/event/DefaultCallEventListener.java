/*
 * Provides a no-op adapter for CallEventListener: each of the six callbacks has an empty body. A
 * subclass therefore overrides only the events it handles and silently ignores the rest. When a
 * method is added to CallEventListener, it needs a matching empty override here, or this concrete
 * class stops compiling.
 */
package com.brarotro.webrtc.sdk.impl.event;

import com.brarotro.webrtc.sdk.api.event.CallEventListener;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallErrorEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallUpdatedEvent;

/**
 * A CallEventListener that ignores every event; subclasses override the ones they need.
 */
public class DefaultCallEventListener implements CallEventListener {

    @Override
    public void onEarlyMedia(CallEarlyMediaEvent callEarlyMediaEvent) {
    }

    @Override
    public void onError(CallErrorEvent callErrorEvent) {
    }

    @Override
    public void onEstablished(CallEstablishedEvent callEstablishedEvent) {
    }

    @Override
    public void onHangup(CallHangupEvent callHangupEvent) {
    }

    @Override
    public void onRinging(CallRingingEvent callRingingEvent) {
    }

    @Override
    public void onUpdated(CallUpdatedEvent callUpdatedEvent) {
    }
}

/*
 * Once a session description has been created, sends an unpublish-video-conference message for its
 * call through the gateway. The created description itself is neither used nor applied. The
 * failure and set callbacks are empty overrides, so unlike the base class they log nothing.
 */
package com.brarotro.webrtc.sdk.impl.call.observer;

import com.brarotro.webrtc.sdk.impl.call.CallIdentifier;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;
import com.brarotro.webrtc.sdk.impl.gateway.message.GatewayMessages;

import org.webrtc.SessionDescription;

public class NotifyCallObserver extends LoggingSdpObserver {

    private final CallIdentifier callId;
    private final Gateway gateway;

    public NotifyCallObserver(CallIdentifier callId, Gateway gateway) {
        this.callId = callId;
        this.gateway = gateway;
    }

    @Override
    public void onCreateFailure(String s) {}

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        gateway.sendMessage(GatewayMessages.unpublishVideoConference(callId));
    }

    @Override
    public void onSetFailure(String s) {}

    @Override
    public void onSetSuccess() {}
}

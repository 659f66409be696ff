package com.brarotro.webrtc.sdk.impl.call.observer;

import com.brarotro.webrtc.sdk.impl.call.CallIdentifier;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;
import com.brarotro.webrtc.sdk.impl.gateway.message.GatewayMessages;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Starts a conference: sets the created SDP locally and sends it unchanged to the gateway.
 */
public class SendSdpObserver extends LoggingSdpObserver {

    private final CallIdentifier callId;
    private final String sessionId;
    private final PeerConnection peerConnection;
    private final Gateway gateway;
    private final String remoteId;

    public SendSdpObserver(CallIdentifier callId, String sessionId, PeerConnection peerConnection, Gateway gateway, String remoteId) {
        this.callId = callId;
        this.sessionId = sessionId;
        this.peerConnection = peerConnection;
        this.gateway = gateway;
        this.remoteId = remoteId;
    }

    /**
     * These empty overrides replace base logging, so failures and set success are silent.
     */
    @Override
    public void onCreateFailure(String s) {}

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        peerConnection.setLocalDescription(new LoggingSdpObserver(), sdp);
        // Sent right after the set call, without waiting for its result.
        gateway.sendMessage(GatewayMessages.startVideoConference(callId, sessionId, sdp.description, remoteId));
    }

    @Override
    public void onSetFailure(String s) {}

    @Override
    public void onSetSuccess() {}
}

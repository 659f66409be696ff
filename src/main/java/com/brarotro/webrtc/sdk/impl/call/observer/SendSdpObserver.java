/*
 * Starts a video conference once a local description has been created. The description is applied
 * to the peer connection as is, without rewriting. Its SDP is then sent through the gateway in a
 * start message together with the call, conference id and sdpType.
 */
package com.brarotro.webrtc.sdk.impl.call.observer;

import com.brarotro.webrtc.sdk.impl.call.CallIdentifier;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;
import com.brarotro.webrtc.sdk.impl.gateway.message.GatewayMessages;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class SendSdpObserver extends LoggingSdpObserver {

    private final CallIdentifier callId;
    private final String conferenceId;
    private final PeerConnection peerConnection;
    private final Gateway gateway;
    private final String sdpType;

    public SendSdpObserver(CallIdentifier callId, String conferenceId, PeerConnection peerConnection, Gateway gateway, String sdpType) {
        this.callId = callId;
        this.conferenceId = conferenceId;
        this.peerConnection = peerConnection;
        this.gateway = gateway;
        this.sdpType = sdpType;
    }

    @Override
    public void onCreateFailure(String s) {}

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        peerConnection.setLocalDescription(new LoggingSdpObserver(), sdp);
        gateway.sendMessage(GatewayMessages.startVideoConference(callId, conferenceId, sdp.description, sdpType));
    }

    @Override
    public void onSetFailure(String s) {}

    @Override
    public void onSetSuccess() {}
}

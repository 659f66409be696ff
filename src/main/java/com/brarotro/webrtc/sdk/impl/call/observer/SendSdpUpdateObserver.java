/*
 * Renegotiates an existing call. A newly created local description is applied to the peer
 * connection, and its SDP is sent through the gateway as an update for the call, with no
 * conference id.
 */
package com.brarotro.webrtc.sdk.impl.call.observer;

import com.brarotro.webrtc.sdk.impl.call.CallIdentifier;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;
import com.brarotro.webrtc.sdk.impl.gateway.message.GatewayMessages;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class SendSdpUpdateObserver extends LoggingSdpObserver{

    private CallIdentifier callId;
    private PeerConnection peerConnection;
    private Gateway gateway;
    private String sdpType;

    public SendSdpUpdateObserver(CallIdentifier callId, PeerConnection peerConnection, Gateway gateway, String sdpType) {
        this.callId = callId;
        this.peerConnection = peerConnection;
        this.gateway = gateway;
        this.sdpType = sdpType;
    }

    @Override
    public void onCreateFailure(String s) {}

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        // The gateway message is sent right after the set is requested, not after it completes. A
        // failed set goes unnoticed because onSetFailure is empty.
        peerConnection.setLocalDescription(new LoggingSdpObserver(), sdp);
        gateway.sendMessage(GatewayMessages.updateCall(callId, sdp.description,sdpType));
    }

    @Override
    public void onSetFailure(String s) {}

    @Override
    public void onSetSuccess() {}
}

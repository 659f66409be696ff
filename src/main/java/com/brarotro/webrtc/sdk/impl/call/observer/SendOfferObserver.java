/*
 * Publishes local video to a conference. When an offer is created, it rewrites the SDP with
 * SdpVideoRewriter and applies the rewritten description locally. It then sends that SDP through
 * the gateway, with mid labels showing which media section carries the camera and which carries
 * screen share. Only onCreateSuccess is overridden, so failures and the result of setting the
 * description are just logged by the base class.
 */
package com.brarotro.webrtc.sdk.impl.call.observer;

import com.brarotro.webrtc.sdk.impl.b.SdpVideoRewriter;
import com.brarotro.webrtc.sdk.impl.call.CallIdentifier;
import com.brarotro.webrtc.sdk.impl.call.MidLabel;
import com.brarotro.webrtc.sdk.impl.call.VideoType;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;
import com.brarotro.webrtc.sdk.impl.gateway.message.GatewayMessages;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;

public class SendOfferObserver extends LoggingSdpObserver{

    private final CallIdentifier callId;
    private final String conferenceId;
    private final RtpTransceiver cameraTransceiver;
    private final RtpTransceiver screenTransceiver;
    private final PeerConnection peerConnection;
    private final Gateway gateway;
    /**
     * Passed through unchanged into the gateway message.
     */
    private final String sdpType;

    public SendOfferObserver(CallIdentifier callId, String conferenceId, RtpTransceiver cameraTransceiver, RtpTransceiver screenTransceiver, PeerConnection peerConnection, Gateway gateway, String sdpType) {
        this.callId = callId;
        this.conferenceId = conferenceId;
        this.cameraTransceiver = cameraTransceiver;
        this.screenTransceiver = screenTransceiver;
        this.peerConnection = peerConnection;
        this.gateway = gateway;
        this.sdpType = sdpType;
    }

    /**
     * Order is camera then screen; a null transceiver is skipped, so the list holds zero to two
     * labels.
     */
    private List<MidLabel> buildMidLabels(){
        List<MidLabel> midLabels = new ArrayList<>();

        if(cameraTransceiver !=null){
            midLabels.add(new MidLabel(cameraTransceiver.getMid(), VideoType.CAMERA));
        }

        if(screenTransceiver !=null){
            midLabels.add(new MidLabel(screenTransceiver.getMid(), VideoType.SCREENSHARE));
        }

        return midLabels;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        String rewrittenSdp = SdpVideoRewriter.rewrite(sdp.description);
        SessionDescription rewrittenDescription = new SessionDescription(sdp.type, rewrittenSdp);
        // The rewritten description is both applied and sent, so the local peer connection and the
        // gateway see the same SDP. The result of setLocalDescription is only logged, and the
        // message is sent without waiting for it.
        peerConnection.setLocalDescription(new LoggingSdpObserver(), rewrittenDescription);

        List<MidLabel> labels = buildMidLabels();
        gateway.sendMessage(GatewayMessages.publishVideoConference(callId, conferenceId, rewrittenDescription.description, labels.toArray(new MidLabel[0]), sdpType));
    }
}

/*
 * Drives the answering side of a WebRTC call, which starts in RINGING. The remote offer may come
 * with the constructor or later through setRemoteDescription. Until it arrives, accept and decline
 * only record the choice in incomingCallAnswer, and setRemoteDescription replays that choice.
 * Accepting builds the peer connection, applies the offer and creates an answer. When the local
 * description comes back as an RTCLocalDescriptionEvent, it is sent to the gateway as the accept
 * message. If no offer has arrived three seconds after construction, a hangup event is posted.
 */
package com.brarotro.webrtc.sdk.impl.call;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.IncomingCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.impl.a.Endpoint;
import com.brarotro.webrtc.sdk.impl.b.TaskExecutor;
import com.brarotro.webrtc.sdk.impl.call.observer.LoggingSdpObserver;
import com.brarotro.webrtc.sdk.impl.call.observer.LocalOfferObserver;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCHangupEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCLocalDescriptionEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCRemoteDescriptionEvent;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;
import com.brarotro.webrtc.sdk.impl.gateway.message.GatewayMessages;

import common.core.util.logging.api.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.RtpTransceiver;
import org.webrtc.SessionDescription;

public class DefaultIncomingCall extends DefaultCall implements IncomingCall {

    private static final Logger LOGGER = Logger.getLogger(DefaultIncomingCall.class.getName());
    /**
     * Milliseconds to wait for the remote offer before hanging up.
     */
    private static final int DELAY = 3000;
    /**
     * Records an answer given while the offer was still missing; stays NONE if the user has not
     * answered yet.
     */
    private IncomingCallAnswer incomingCallAnswer = IncomingCallAnswer.NONE;
    private CallOptions callOptions;
    private SessionDescription remoteDescription;
    /**
     * Whether the caller offered video; it seeds the call options and is what hasRemoteVideo
     * reports before the call is established.
     */
    private boolean hasRemoteVideo;

    public DefaultIncomingCall(String callId,
                               String sessionId,
                               Endpoint from,
                               Endpoint to,
                               Context context,
                               boolean hasRemoteVideo,
                               RecordingOptions recordingOptions,
                               Map<String, String> customData,
                               Gateway gateway,
                               EventBus eventBus,
                               String token) {
        // Delegates with a null remote description, so this constructor always schedules the
        // three-second offer check.
        this(callId, sessionId, from, to, context, hasRemoteVideo, recordingOptions, customData, null, gateway, eventBus, token);
    }

    public DefaultIncomingCall(String callId,
                               String sessionId,
                               Endpoint from,
                               Endpoint to,
                               Context context,
                               boolean hasRemoteVideo,
                               RecordingOptions recordingOptions,
                               Map<String, String> customData,
                               SessionDescription remoteDescription,
                               Gateway gateway,
                               EventBus eventBus,
                               String token) {
        super(gateway, eventBus, context, from, to, new CallIdentifier(callId, sessionId), CallStatus.RINGING, token);
        this.hasRemoteVideo = hasRemoteVideo;
        // The default options turn video on only when the caller offered it; accept(CallOptions)
        // can replace them.
        this.callOptions = callOptions(hasRemoteVideo, recordingOptions, customData);
        if (remoteDescription != null) {
            this.remoteDescription = remoteDescription;
        } else {
            scheduleRemoteDescriptionCheck();
        }
    }

    private void acceptIncomingCall() {
        // Setup is queued through TaskExecutor.runSequentially, the same path the outgoing call
        // uses for its peer-connection work.
        TaskExecutor.runSequentially(() -> createPeerConnectionAndAnswer());
    }

    private CallOptions callOptions(boolean video,
                                    RecordingOptions recordingOptions,
                                    Map<String, String> customData) {
        return CallOptions.builder()
                .video(video)
                .recordingOptions(recordingOptions)
                .customData(customData)
                .build();
    }

    private void declineIncomingCall() {
        // Marks the call FINISHING, releases the Wi-Fi lock and sends the decline to the gateway,
        // then posts a hangup with the user-busy code.
        callStatus = CallStatus.FINISHING;
        wifiLockController.release();
        gateway.sendMessage(GatewayMessages.declineCall(callIdentifier));
        RTCHangupEvent event = new RTCHangupEvent(ErrorCode.EC_VOICE_USER_BUSY);
        eventBus.post(event);
    }

    private void createPeerConnectionAndAnswer() {
        // A failure while building the connection, adding the audio track or starting the answer
        // is logged and posted as a WebRTC error event instead of being thrown.
        try {
            createPeerConnection();
            peerConnection.addTrack(createLocalAudioTrack());
            setRemoteDescriptionAndCreateAnswer(peerConnection, remoteDescription);
        } catch (Exception e) {
            LOGGER.error(String.format("Accepting incoming call failed with error: %s", e.getMessage()));
            RTCErrorEvent event = new RTCErrorEvent(ErrorCode.EC_WEBRTC_ERROR);
            eventBus.post(event);
        }
    }

    // Hangs up if the remote description has not arrived within the delay
    private void scheduleRemoteDescriptionCheck() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The check runs once, so its thread ends with it.
                timer.cancel();
                // If the offer arrived in the meantime the timer just ends; otherwise the call is
                // hung up as terminated.
                if (remoteDescription == null) {
                    eventBus.post(new RTCHangupEvent(ErrorCode.EC_CALL_TERMINATED));
                }
            }
        }, DELAY);
    }

    private void setRemoteDescriptionAndCreateAnswer(PeerConnection peerConnection,
                                                     SessionDescription remoteDescription) {
        peerConnection.setRemoteDescription(new LoggingSdpObserver() {
            @Override
            public void onSetSuccess() {
                // The video transceiver is looked up only when the offer's SDP contains an m=video
                // line.
                if (remoteDescription.description.contains("m=video")) {
                    videoRtpTransceiver = getVideoRtpTransceiver();
                }
                if (hasLocalVideo()) {
                    videoRtpTransceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
                    createLocalVideoTrack();
                    videoRtpTransceiver.getSender().setTrack(localVideoTrack, true);
                }
                // Candidates are handled only after the remote description is set. The answer is
                // created last so that it reflects the video direction chosen above.
                handleRemoteCandidates();
                MediaConstraints constraints = new MediaConstraints();
                // LocalOfferObserver is given the bus and the connection to handle the created
                // answer.
                peerConnection.createAnswer(new LocalOfferObserver(eventBus, peerConnection), constraints);
            }
        }, remoteDescription);
    }

    @Override
    public void accept() {
        // Only a ringing call can be accepted; a repeated accept returns here because the status
        // has already moved to CONNECTING.
        if (callStatus != CallStatus.RINGING) {
            return;
        }
        callStatus = CallStatus.CONNECTING;
        if (remoteDescription != null) {
            acceptIncomingCall();
        } else {
            // Answered once the remote description arrives
            this.incomingCallAnswer = IncomingCallAnswer.ACCEPT;
        }
    }

    @Override
    public void accept(CallOptions callOptions) {
        // The options are replaced before the status check, so they change even if accept then
        // returns early.
        this.callOptions = callOptions;
        accept();
    }

    @Override
    public CallOptions callOptions() {
        return callOptions;
    }

    @Override
    public void decline() {
        // Without an offer the decline is deferred, and setRemoteDescription sends it once the
        // offer arrives.
        if (remoteDescription != null) {
            declineIncomingCall();
        } else {
            this.incomingCallAnswer = IncomingCallAnswer.DECLINE;
        }
    }

    @Override
    public boolean hasRemoteVideo() {
        // Until the call is established, the caller's offer decides the answer; after that,
        // DefaultCall's own check is used.
        if (callStatus == CallStatus.CALLING || callStatus == CallStatus.RINGING || callStatus == CallStatus.CONNECTING) {
            return this.hasRemoteVideo;
        }
        return super.hasRemoteVideo();
    }

    @Subscribe
    public void onRTCLocalDescriptionEvent(RTCLocalDescriptionEvent event) {
        LOGGER.info(String.format("[INCOMING CALL] Received local description %s", event));
        // The answer SDP goes to the gateway as the accept message for this call identifier.
        String message = GatewayMessages.acceptCall(callIdentifier, event.getSessionDescription().description);
        gateway.sendMessage(message);
    }

    @Subscribe
    public void onRemoteSessionDescriptionEvent(RTCRemoteDescriptionEvent event) {
        LOGGER.info(String.format("[INCOMING CALL] Received remote description %s", event));
        // Applies any later remote description on the existing connection. If a call update is
        // pending, handleCallUpdateResponse completes it.
        peerConnection.setRemoteDescription(new LoggingSdpObserver(), event.getSessionDescription());
        if (callUpdateStatus != CallUpdateStatus.IDLE) {
            handleCallUpdateResponse();
        }
    }

    public void setRemoteDescription(SessionDescription sessionDescription) {
        // The offer is stored first so a deferred accept can use it. With NONE nothing more
        // happens, and a later accept acts on the stored offer directly.
        this.remoteDescription = sessionDescription;
        if (this.incomingCallAnswer.equals(IncomingCallAnswer.ACCEPT)) {
            acceptIncomingCall();
        } else if (this.incomingCallAnswer.equals(IncomingCallAnswer.DECLINE)) {
            declineIncomingCall();
        }
    }
}

/*
 * Drives the calling side of a WebRTC call: an app call with CallOptions, or a phone-number call
 * with CallPhoneNumberOptions, chosen by the constructor and the Action. Bus handlers move the
 * call forward. A start event builds the peer connection and an offer, and the local description
 * is sent to the gateway as the call request, setting CALLING. Ringing and acceptance events
 * update the status and the listener, and the remote description is applied. Once ICE connects,
 * video capture starts and the listener gets early media or establishment.
 */
package com.brarotro.webrtc.sdk.impl.call;

import common.core.util.logging.api.Logger;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.OutgoingCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.CallPhoneNumberOptions;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.impl.a.Endpoint;
import com.brarotro.webrtc.sdk.impl.b.TaskExecutor;
import com.brarotro.webrtc.sdk.impl.call.observer.LoggingSdpObserver;
import com.brarotro.webrtc.sdk.impl.call.observer.LocalOfferObserver;
import com.brarotro.webrtc.sdk.impl.event.EventFactory;
import com.brarotro.webrtc.sdk.impl.event.RTCCallAcceptedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCCallRingingEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCDisconnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCHangupEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCIceConnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCLocalDescriptionEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCRemoteDescriptionEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCStartCallEvent;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;
import com.brarotro.webrtc.sdk.impl.gateway.message.GatewayMessages;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Map;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class DefaultOutgoingCall extends DefaultCall implements OutgoingCall {

    private static final Logger LOGGER = Logger.getLogger(DefaultOutgoingCall.class.getName());
    private final Action action;
    private CallOptions callOptions;
    /**
     * Only the phone-number constructor sets this, and only the other constructor sets
     * callOptions, so the Action must match the constructor used.
     */
    private CallPhoneNumberOptions callPhoneNumberOptions;
    /**
     * Taken from the latest remote description event; it decides whether an ICE connection reports
     * early media instead of establishment.
     */
    private boolean isEarlyMedia;

    public DefaultOutgoingCall(Gateway gateway,
                               EventBus eventBus,
                               CallRequest callRequest,
                               Endpoint from,
                               CallOptions callOptions,
                               Action action) {
        // The destination endpoint comes from the request's destination, and the request's
        // listener is copied so the handlers can notify it.
        super(gateway, eventBus, callRequest.getContext(), from, new Endpoint(callRequest.getDestination()), callRequest.getToken());
        this.callOptions = callOptions;
        this.action = action;
        this.callEventListener = callRequest.getCallEventListener();
    }

    public DefaultOutgoingCall(Gateway gateway,
                               EventBus eventBus,
                               CallRequest callRequest,
                               Endpoint from,
                               CallPhoneNumberOptions callPhoneNumberOptions,
                               Action action) {
        super(gateway, eventBus, callRequest.getContext(), from, new Endpoint(callRequest.getDestination()), callRequest.getToken());
        this.callPhoneNumberOptions = callPhoneNumberOptions;
        this.action = action;
        this.callEventListener = callRequest.getCallEventListener();
    }

    private String createCallRequest(SessionDescription sessionDescription) {
        String to = destination.getIdentity();
        String sdp = sessionDescription.description;
        String type = action.getName();
        // PSTN calls take the sender number, recording options and a boolean flag from the
        // phone-number options. Every other action takes custom data and recording options from
        // CallOptions.
        if (Action.PSTN_CALL.getName().equals(type)) {
            String from = callPhoneNumberOptions.getFrom();
            RecordingOptions recordingOptions = callPhoneNumberOptions.getRecordingOptions();
            boolean viber = callPhoneNumberOptions.getViber();
            return GatewayMessages.buildOfferFrom(type, callIdentifier, to, sdp, from, recordingOptions, viber);
        } else {
            Map<String, String> customData = callOptions.getCustomData();
            RecordingOptions recordingOptions = callOptions.getRecordingOptions();
            return GatewayMessages.buildOffer(type, callIdentifier, to, sdp, customData, recordingOptions);
        }
    }

    private void createOffer(PeerConnection peerConnection) {
        MediaConstraints constraints = new MediaConstraints();
        peerConnection.createOffer(new LocalOfferObserver(eventBus, peerConnection), constraints);
    }

    private void applyRemoteDescription(SessionDescription sessionDescription) {
        peerConnection.setRemoteDescription(new LoggingSdpObserver() {
            @Override
            public void onSetSuccess() {
                // A pending call update is completed only after the description has been applied
                // successfully.
                if (callUpdateStatus != CallUpdateStatus.IDLE) {
                    handleCallUpdateResponse();
                }
            }
        }, sessionDescription);
        // Remote candidates are handled as soon as the request is issued, without waiting for
        // onSetSuccess.
        handleRemoteCandidates();
    }

    private void createPeerConnectionAndOffer() {
        try {
            createPeerConnection();
            peerConnection.addTrack(createLocalAudioTrack());
            if (hasLocalVideo()) {
                createLocalVideoTrack();
                // Video is sent through an added transceiver, so videoRtpTransceiver can be used
                // for later changes; audio-only calls leave it unset here.
                videoRtpTransceiver = peerConnection.addTransceiver(localVideoTrack);
            }
            createOffer(peerConnection);
        } catch (Exception e) {
            // Failures are logged and turned into an error event on the bus instead of
            // propagating.
            LOGGER.error(String.format("Starting call failed with error: %s", e.getMessage()));
            eventBus.post(new RTCErrorEvent(ErrorCode.EC_WEBRTC_ERROR));
        }
    }

    private void setRemoteDescription(SessionDescription sessionDescription) {
        // Applying the remote description goes through the same runSequentially path as startCall.
        TaskExecutor.runSequentially(() -> applyRemoteDescription(sessionDescription));
    }

    private void startCall() {
        TaskExecutor.runSequentially(() -> createPeerConnectionAndOffer());
    }

    @Override
    public CallOptions callOptions() {
        return callOptions;
    }

    @Subscribe
    public void onCallAccepted(RTCCallAcceptedEvent event) {
        LOGGER.info(String.format("[OUTGOING CALL] Received call accepted event %s", event));
        // Acceptance stamps the establish time, from which the call duration counts, and then
        // creates the peer connection monitor.
        callDuration.setCallEstablished();
        createPeerConnectionMonitor();
        if (callEventListener != null) {
            callEventListener.onEstablished(EventFactory.callEstablished(localVideoTrack, remoteVideoTrack));
        }
    }

    @Subscribe
    public void onLocalDescriptionEvent(RTCLocalDescriptionEvent event) {
        LOGGER.info(String.format("[OUTGOING CALL] Received local description %s", event));
        // The call counts as CALLING once the offer exists and is being sent.
        callStatus = CallStatus.CALLING;
        String message = createCallRequest(event.getSessionDescription());
        gateway.sendMessage(message);
    }

    @Subscribe
    public void onRTCCallRingingEvent(RTCCallRingingEvent event) {
        LOGGER.info(String.format("[OUTGOING CALL] Received %s", event));
        callStatus = CallStatus.RINGING;
        if (callEventListener != null) {
            callEventListener.onRinging(EventFactory.callRinging());
        }
    }

    @Subscribe
    public void onRTCDisconnectedEvent(RTCDisconnectedEvent event) {
        LOGGER.info(String.format("[OUTGOING CALL] Received %s", event));
        // A disconnect hangs up the call with a connection error only while it is still
        // INITIALIZING.
        if (CallStatus.INITIALIZING.equals(callStatus)) {
            RTCHangupEvent hangupEvent = new RTCHangupEvent(ErrorCode.EC_CONNECTION_ERROR);
            eventBus.post(hangupEvent);
        }
    }

    @Override
    @Subscribe
    public void onRTCIceConnectedEvent(RTCIceConnectedEvent event) {
        LOGGER.info(String.format("[OUTGOING CALL] Received %s", event));
        isIceConnected = true;
        if (hasLocalVideo()) {
            // Capture starts at 640x480 and 30 fps, and only when no call update is in progress.
            if (localVideoCapturer != null && callUpdateStatus == CallUpdateStatus.IDLE) {
                localVideoCapturer.startCapture(RTCCallProperties.DEFAULT_VIDEO_WIDTH, RTCCallProperties.DEFAULT_VIDEO_HEIGHT, RTCCallProperties.DEFAULT_VIDEO_FRAMERATE);
            }
        }
        if (callEventListener != null) {
            // Early media enters call mode and marks the call ESTABLISHED but reports onEarlyMedia
            // instead of establishment. With no listener, neither branch runs and the status is
            // left unchanged.
            if (isEarlyMedia) {
                this.wifiLockController.enterCallMode();
                this.callStatus = CallStatus.ESTABLISHED;
                callEventListener.onEarlyMedia(EventFactory.callEarlyMedia());
            } else {
                emitCallEstablishedEvent();
            }
        }
    }

    @Subscribe
    public void onRTCStartCallEvent(RTCStartCallEvent event) {
        LOGGER.info(String.format("[OUTGOING CALL] Received %s", event));
        startCall();
    }

    @Subscribe
    public void onRemoteSessionDescriptionEvent(RTCRemoteDescriptionEvent event) {
        LOGGER.info(String.format("[OUTGOING CALL] Received remote description %s", event));
        // The flag is stored before the description is applied, so the later ICE handler sees it.
        isEarlyMedia = event.isEarlyMedia();
        setRemoteDescription(event.getSessionDescription());
    }
}

/*
 * Forwards peer connection callbacks to the SDK: ICE candidates go to one listener, remote streams
 * to another, and the ICE connection states CONNECTED and FAILED become events on the event bus.
 * Most other callbacks only log or do nothing. Stream delivery is queued through
 * TaskExecutor.runSequentially rather than run on the calling WebRTC thread. ICE candidates are
 * passed on directly on that thread. Subclasses reuse the shared logger and can override onTrack.
 */
package com.brarotro.webrtc.sdk.impl.call.observer;

import common.core.util.logging.api.Logger;

import com.brarotro.webrtc.sdk.api.event.EventListener;
import com.brarotro.webrtc.sdk.impl.b.TaskExecutor;
import com.brarotro.webrtc.sdk.impl.event.RTCIceConnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCIceFailedEvent;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;

import org.greenrobot.eventbus.EventBus;

public class PeerConnectionObserver implements PeerConnection.Observer {

    protected static final Logger log = Logger.getLogger(PeerConnectionObserver.class.getName());

    /**
     * Receives each gathered candidate and, once gathering completes, a final null. It is never
     * null-checked, so a listener must always be supplied.
     */
    private final EventListener<IceCandidate> iceListener;
    /**
     * May be null; notifyStream then drops remote streams silently.
     */
    private final EventListener<MediaStream> streamListener;
    private final EventBus eventSink;
    /**
     * Passed into RTCIceConnectedEvent so handlers can tell a video connection from the audio one.
     */
    private final boolean video;

    /**
     * Audio variant: the ICE connected event it posts is marked as not video.
     */
    public PeerConnectionObserver(EventListener<IceCandidate> iceListener, EventListener<MediaStream> streamListener, EventBus eventSink) {
        this(iceListener, streamListener, eventSink, false);
    }

    public PeerConnectionObserver(EventListener<IceCandidate> iceListener, EventListener<MediaStream> streamListener, EventBus eventSink, boolean video) {
        this.iceListener = iceListener;
        this.streamListener = streamListener;
        this.eventSink = eventSink;
        this.video = video;
    }

    /**
     * Runs inside the task queued by onAddStream, not in the WebRTC callback itself.
     */
    private void notifyStream(MediaStream mediaStream) {
        if (streamListener != null) {
            streamListener.onEvent(mediaStream);
        }
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        log.debug(String.format("[PC] Signalling state changed to %s", signalingState.name()));
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        log.debug(String.format("[PC] Ice connection changed: %s", iceConnectionState.name()));
        // Only CONNECTED and FAILED produce events; states such as DISCONNECTED or CLOSED are only
        // logged.
        if (PeerConnection.IceConnectionState.CONNECTED.equals(iceConnectionState)) {
            eventSink.post(new RTCIceConnectedEvent(video));
        }

        if (PeerConnection.IceConnectionState.FAILED.equals(iceConnectionState)) {
            eventSink.post(new RTCIceFailedEvent());
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        // NEW and GATHERING states produce nothing here.
        if (iceGatheringState.equals(PeerConnection.IceGatheringState.COMPLETE)) {
            log.debug("[PC] Sending last ICE.");
            // a null candidate marks the end of gathering
            iceListener.onEvent(null);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        log.debug(String.format("[PC] Sending ICE: %s", iceCandidate));
        iceListener.onEvent(iceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        log.debug(String.format("[PC] Remote Stream received on Thread: %s", Thread.currentThread().getName()));
        // The listener is called later on the TaskExecutor rather than on the thread logged above,
        // so it must not assume it runs inside the WebRTC callback.
        TaskExecutor.runSequentially(() -> notifyStream(mediaStream));
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {

    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        log.debug("[PC] onDataChannel called.");
    }

    @Override
    public void onRenegotiationNeeded() {
        log.debug("[PC] Renegotiation needed.");
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        log.debug("[PC] Track added.");
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
        log.debug("[PC] onTrack called.");
    }
}

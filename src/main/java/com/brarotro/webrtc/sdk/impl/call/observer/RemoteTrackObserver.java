/*
 * Extends the peer connection observer to deliver remote tracks. onTrack hands each transceiver to
 * a track listener through TaskExecutor.runSequentially, while ICE handling and events come from
 * the base class. The constructors choose either stream delivery with no track listener or track
 * delivery with no stream listener.
 */
package com.brarotro.webrtc.sdk.impl.call.observer;

import com.brarotro.webrtc.sdk.api.event.EventListener;
import com.brarotro.webrtc.sdk.impl.b.TaskExecutor;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.RtpTransceiver;

import org.greenrobot.eventbus.EventBus;

public class RemoteTrackObserver extends PeerConnectionObserver {

    private final EventListener<RtpTransceiver> trackListener;

    /**
     * Stream-based variant: onAddStream still delivers streams, while onTrack only logs because
     * the track listener is null.
     */
    public RemoteTrackObserver(EventListener<IceCandidate> iceListener, EventListener<MediaStream> streamListener, EventBus eventSink) {
        super(iceListener, streamListener, eventSink, false);
        this.trackListener = null;
    }

    public RemoteTrackObserver(EventListener<IceCandidate> iceListener, EventListener<RtpTransceiver> trackListener, EventBus eventSink, boolean video) {
        super(iceListener, null, eventSink, video);
        this.trackListener = trackListener;
    }

    /**
     * Neither streams nor tracks reach a listener; only ICE callbacks and events remain.
     */
    public RemoteTrackObserver(EventListener<IceCandidate> iceListener, EventBus eventSink, boolean video) {
        this(iceListener, null, eventSink, video);
    }

    private void notifyTrack(RtpTransceiver rtpTransceiver) {
        if (trackListener != null) {
            trackListener.onEvent(rtpTransceiver);
        }
    }


    @Override
    public void onTrack(RtpTransceiver rtpTransceiver) {
        log.debug("[PC] onTrack called.");
        TaskExecutor.runSequentially(() -> notifyTrack(rtpTransceiver));
    }
}

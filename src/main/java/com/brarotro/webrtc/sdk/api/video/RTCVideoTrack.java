/*
 * Thin wrapper over a WebRTC VideoTrack that forwards sink additions and removals unchanged.
 */
package com.brarotro.webrtc.sdk.api.video;

import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * A video track of a call or conference; sinks such as a VideoRenderer show its frames.
 */
public class RTCVideoTrack {

    private final VideoTrack videoTrack;

    public RTCVideoTrack(VideoTrack videoTrack) {
        this.videoTrack = videoTrack;
    }

    /**
     * Delegates directly, so a null wrapped track throws NullPointerException here.
     */
    public void addSink(VideoSink videoSink) {
        videoTrack.addSink(videoSink);
    }

    public void removeSink(VideoSink videoSink) {
        videoTrack.removeSink(videoSink);
    }
}

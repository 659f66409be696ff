/*
 * Immutable wrapper for a local camera or screen-share track; which one it is depends on the
 * listener method that received it.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

public class LocalVideoAddedEvent {

    private final RTCVideoTrack localRTCVideoTrack;

    public LocalVideoAddedEvent(RTCVideoTrack localRTCVideoTrack) {
        this.localRTCVideoTrack = localRTCVideoTrack;
    }

    public RTCVideoTrack getLocalRTCVideoTrack() {
        return localRTCVideoTrack;
    }
}

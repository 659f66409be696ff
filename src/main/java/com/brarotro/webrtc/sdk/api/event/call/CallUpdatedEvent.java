/*
 * Immutable snapshot of the local and remote video tracks after a call update, set once in the
 * constructor.
 */
package com.brarotro.webrtc.sdk.api.event.call;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

/**
 * Carries the local and remote tracks as they are after the update; either may be null.
 */
public class CallUpdatedEvent {

    private final RTCVideoTrack localRTCVideoTrack;
    private final RTCVideoTrack remoteRTCVideoTrack;

    /**
     * The order is local, then remote. Swapping the arguments still compiles, since both are
     * RTCVideoTrack.
     */
    public CallUpdatedEvent(RTCVideoTrack localRTCVideoTrack, RTCVideoTrack remoteRTCVideoTrack) {
        this.localRTCVideoTrack = localRTCVideoTrack;
        this.remoteRTCVideoTrack = remoteRTCVideoTrack;
    }

    public RTCVideoTrack getLocalRTCVideoTrack() {
        return localRTCVideoTrack;
    }

    public RTCVideoTrack getRemoteRTCVideoTrack() {
        return remoteRTCVideoTrack;
    }
}

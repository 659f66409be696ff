/*
 * Carries the local and remote video tracks handed over when a call becomes established. Both are
 * stored as passed in, and the class has no setters.
 */
package com.brarotro.webrtc.sdk.api.event.call;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

public class CallEstablishedEvent {

    private RTCVideoTrack localRTCVideoTrack;
    private RTCVideoTrack remoteRTCVideoTrack;

    public CallEstablishedEvent(RTCVideoTrack localRTCVideoTrack, RTCVideoTrack remoteRTCVideoTrack) {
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

/*
 * An immutable event carrying one flag, fixed at construction and read through isVideo.
 */
package com.brarotro.webrtc.sdk.impl.event;

public class RTCIceConnectedEvent {

    private final boolean video;

    public RTCIceConnectedEvent(boolean video) {
        this.video = video;
    }

    public boolean isVideo() {
        return video;
    }
}

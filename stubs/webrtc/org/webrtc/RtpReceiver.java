/*
 * Stand-in for the native WebRTC library: the receiving half of a transceiver, holding its remote
 * track.
 */
package org.webrtc;

public class RtpReceiver {

    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}

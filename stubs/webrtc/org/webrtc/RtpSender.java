/*
 * Stand-in for the native WebRTC library: the sending half of a transceiver, holding its local
 * track. Audio senders have a DTMF sender.
 */
package org.webrtc;

public class RtpSender {

    private final DtmfSender dtmfSender;
    private volatile MediaStreamTrack track;

    RtpSender(MediaStreamTrack.MediaType mediaType, MediaStreamTrack track) {
        this.dtmfSender = mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO ? new DtmfSender(this) : null;
        this.track = track;
    }

    /**
     * This always returns true; the real sender can fail and return false.
     */
    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        this.track = track;
        return true;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public DtmfSender dtmf() {
        return dtmfSender;
    }
}

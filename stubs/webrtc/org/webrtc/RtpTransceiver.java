/*
 * Stand-in for the native WebRTC library: a transceiver, one per m= section of the stand-in peer
 * connection's session descriptions.
 */
package org.webrtc;

import java.util.concurrent.atomic.AtomicInteger;

public class RtpTransceiver {

    private static final AtomicInteger remoteTrackIds = new AtomicInteger();

    public enum RtpTransceiverDirection {
        SEND_RECV,
        SEND_ONLY,
        RECV_ONLY,
        INACTIVE
    }

    public static final class RtpTransceiverInit {
        final RtpTransceiverDirection direction;

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this.direction = direction;
        }
    }

    private final MediaStreamTrack.MediaType mediaType;
    private final RtpSender sender;
    private final RtpReceiver receiver;
    private volatile String mid;
    private volatile RtpTransceiverDirection direction;
    private volatile boolean stopped;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, MediaStreamTrack track, RtpTransceiverDirection direction) {
        String remoteTrackId = "remote" + remoteTrackIds.incrementAndGet();
        this.mediaType = mediaType;
        this.sender = new RtpSender(mediaType, track);
        this.receiver = new RtpReceiver(mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO
                ? new AudioTrack(remoteTrackId) : new VideoTrack(remoteTrackId));
        this.direction = direction;
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    /**
     * Null until an offer or a remote description gives the transceiver an m= section.
     */
    public String getMid() {
        return mid;
    }

    void setMid(String mid) {
        this.mid = mid;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }

    /**
     * The direction last set, not the negotiated one.
     */
    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    /**
     * This always returns true, even after stop(); the real transceiver can return false.
     */
    public boolean setDirection(RtpTransceiverDirection direction) {
        this.direction = direction;
        return true;
    }

    /**
     * This only sets a flag; the real stop() also stops the sender sending and the receiver
     * receiving.
     */
    public void stop() {
        stopped = true;
    }

    boolean isStopped() {
        return stopped;
    }
}

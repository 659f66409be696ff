/*
 * Stand-in for the native WebRTC library: a track that only holds its id, kind and enabled flag.
 */
package org.webrtc;

public class MediaStreamTrack {

    static final String AUDIO_TRACK_KIND = "audio";
    static final String VIDEO_TRACK_KIND = "video";

    public enum MediaType {
        MEDIA_TYPE_AUDIO,
        MEDIA_TYPE_VIDEO
    }

    final String id;
    private final String kind;
    private volatile boolean enabled = true;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String kind() {
        return kind;
    }

    public boolean enabled() {
        return enabled;
    }

    /**
     * Always true; the library throws IllegalStateException on a disposed track.
     */
    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}

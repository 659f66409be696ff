/*
 * Groups a LocalMediaStats and a RemoteMediaStats. Both are created with the object and are final,
 * so their getters never return null and callers change them in place.
 */
package com.brarotro.webrtc.sdk.api.call.stats;

/**
 * Stats of one kind of media: what was sent, what was received and the codec in use.
 */
public class MediaStats {

    private final LocalMediaStats local = new LocalMediaStats();
    private final RemoteMediaStats remote = new RemoteMediaStats();

    /**
     * Codec name without the media type, e.g. "opus" or "VP8".
     */
    private String codec;

    public String getCodec() {
        return codec;
    }

    public LocalMediaStats getLocal() {
        return local;
    }

    public RemoteMediaStats getRemote() {
        return remote;
    }

    /**
     * The codec stays null until this is called.
     */
    public void setCodec(String codec) {
        this.codec = codec;
    }
}

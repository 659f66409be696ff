/*
 * Pairs a transceiver mid with its video source as an immutable value. The field named description
 * holds a VideoType, not text.
 */
package com.brarotro.webrtc.sdk.impl.call;

/**
 * Tells the gateway which video source a transceiver mid carries.
 */
public class MidLabel {

    private final String mid;
    private final VideoType description;

    public MidLabel(String mid, VideoType description) {
        this.mid = mid;
        this.description = description;
    }

    public VideoType getDescription() {
        return description;
    }

    public String getMid() {
        return mid;
    }
}

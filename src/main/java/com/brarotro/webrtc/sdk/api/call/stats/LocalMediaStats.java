/*
 * Two counters with plain getters and setters. The setters overwrite rather than add, so the
 * caller supplies the running totals.
 */
package com.brarotro.webrtc.sdk.api.call.stats;

/**
 * A mutable holder for what was sent on one kind of media.
 */
public class LocalMediaStats {

    /**
     * Total number of bytes sent for this track.
     */
    private long bytesSent;

    /**
     * Total number of RTP packets sent for this track.
     */
    private long packetsSent;

    public long getBytesSent() {
        return bytesSent;
    }

    public long getPacketsSent() {
        return packetsSent;
    }

    /**
     * Negative or decreasing values are stored as given; nothing checks them.
     */
    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setPacketsSent(long packetsSent) {
        this.packetsSent = packetsSent;
    }
}

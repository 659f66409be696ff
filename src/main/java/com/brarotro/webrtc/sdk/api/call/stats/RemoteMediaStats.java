package com.brarotro.webrtc.sdk.api.call.stats;

/**
 * A mutable holder in which every setter stores its value as given and nothing is derived.
 * averageJitterBufferDelay is set on its own; it is not computed here from the total delay and the
 * emitted count.
 */
public class RemoteMediaStats {

    /**
     * Average jitter buffer delay for this track.
     */
    private long averageJitterBufferDelay;

    /**
     * Total number of bytes that have been received for this track.
     */
    private long bytesReceived;

    /**
     * Total number of packets that have been received for this track.
     */
    private long packetsReceived;

    /**
     * Total number of RTP packets that have been lost for this track.
     */
    private int packetsLost;

    /**
     * Interarrival jitter of this track in milliseconds.
     */
    private int jitter;

    /**
     * Total sum of the time that each audio sample or video frames takes to be delivered by this track,
     * measured from when it is received by the remote from the network to when it is ready for playout.
     */
    private transient long jitterBufferDelay;

    /**
     * Number of frames or samples emitted for this track
     */
    private transient long jitterBufferEmittedCount;

    public long getAverageJitterBufferDelay() {
        return averageJitterBufferDelay;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    /**
     * This and the emitted count are transient, so they are left out of Java serialization and
     * read 0 after deserialization. toString still prints them.
     */
    public long getJitterBufferDelay() {
        return jitterBufferDelay;
    }

    public int getJitter() {
        return jitter;
    }

    public long getJitterBufferEmittedCount() {
        return jitterBufferEmittedCount;
    }

    /**
     * Unlike the other counters, this one is an int.
     */
    public int getPacketsLost() {
        return packetsLost;
    }

    public long getPacketsReceived() {
        return packetsReceived;
    }

    public void setAverageJitterBufferDelay(long averageJitterBufferDelay) {
        this.averageJitterBufferDelay = averageJitterBufferDelay;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setJitter(int jitter) {
        this.jitter = jitter;
    }

    public void setJitterBufferDelay(long jitterBufferDelay) {
        this.jitterBufferDelay = jitterBufferDelay;
    }

    public void setJitterBufferEmittedCount(long jitterBufferEmittedCount) {
        this.jitterBufferEmittedCount = jitterBufferEmittedCount;
    }

    public void setPacketsLost(int packetsLost) {
        this.packetsLost = packetsLost;
    }

    public void setPacketsReceived(long packetsReceived) {
        this.packetsReceived = packetsReceived;
    }

    @Override
    public String toString() {
        return "RemoteMediaStats{" +
                "packetsReceived=" + packetsReceived +
                ", bytesReceived=" + bytesReceived +
                ", packetsLost=" + packetsLost +
                ", jitter=" + jitter +
                ", jitterBufferDelay=" + jitterBufferDelay +
                ", jitterBufferEmittedCount=" + jitterBufferEmittedCount +
                ", averageJitterBufferDelay=" + averageJitterBufferDelay +
                '}';
    }
}

/*
 * Mutable record of one call stats sample: byte counts, round-trip time and MOS at the top level,
 * plus audio and optional video MediaStats that callers fill through their getters. The
 * constructor decides once whether video exists. toMap then flattens the top-level fields for
 * logging.
 */
package com.brarotro.webrtc.sdk.api.call.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * One stats sample of a call. Audio stats are always present; video stats only when the sample
 * was made for a call with video.
 */
public class CallStats {

    /**
     * Epoch milliseconds of the sample.
     */
    private Long timestamp = System.currentTimeMillis();

    /**
     * Bytes sent and received over the selected candidate pair.
     */
    private long bytesSent;
    private long bytesReceived;

    /**
     * Round-trip time in milliseconds; 0 when unknown.
     */
    private int currentRoundTripTime;

    /**
     * Final and always created, so getAudio never returns null; callers fill its contents through
     * the returned object.
     */
    private final MediaStats audio = new MediaStats();
    /**
     * Null when the constructor was given false; getVideo then returns null.
     */
    private final MediaStats video;
    /**
     * Boxed, so an unset score stays null; toMap still puts the key, with a null value.
     */
    private Double mos;

    public CallStats(boolean video) {
        this.video = video ? new MediaStats() : null;
    }

    public MediaStats getAudio() {
        return audio;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public int getCurrentRoundTripTime() {
        return currentRoundTripTime;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public MediaStats getVideo() {
        return video;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setCurrentRoundTripTime(int currentRoundTripTime) {
        this.currentRoundTripTime = currentRoundTripTime;
    }

    public void setMos(Double mos) {
        this.mos = mos;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The fields by name, for a log entry; video is left out when absent.
     */
    public Map<String, Object> toMap() {
        // Because this is a HashMap, key order is unspecified. The audio and video values are the
        // MediaStats objects themselves, not copies.
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", timestamp);
        map.put("bytesSent", bytesSent);
        map.put("bytesReceived", bytesReceived);
        map.put("currentRoundTripTime", currentRoundTripTime);
        map.put("mos", mos);
        map.put("audio", audio);
        if (video != null) {
            map.put("video", video);
        }
        return map;
    }
}

/*
 * Computes per-interval call stats from two cumulative samples. The public aggregate builds a new
 * CallStats and copies the point-in-time values from the current sample. It then subtracts the
 * transport counters and hands the audio part, and the video part when present, to the private
 * overload, which does the same field by field. Neither input is modified, and a fresh result is
 * always returned.
 */
package com.brarotro.webrtc.sdk.impl.call.stats;

import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.call.stats.MediaStats;
import com.brarotro.webrtc.sdk.api.call.stats.RemoteMediaStats;

/**
 * Turns two cumulative samples into the sample of the interval between them.
 */
public final class StatsAggregator {

    private StatsAggregator() {
    }

    /**
     * Counters are the difference current minus previous. Round-trip time, jitter, codec and
     * timestamp are those of the current sample.
     */
    public static CallStats aggregate(CallStats previous, CallStats current, boolean video) {
        CallStats result = new CallStats(video);
        result.setTimestamp(current.getTimestamp());
        result.setCurrentRoundTripTime(current.getCurrentRoundTripTime());
        // Each counter is current minus previous: 5000 bytes before and 7500 now gives 2500 for
        // the interval. A lower current value yields a negative delta.
        result.setBytesSent(current.getBytesSent() - previous.getBytesSent());
        result.setBytesReceived(current.getBytesReceived() - previous.getBytesReceived());
        aggregate(previous.getAudio(), current.getAudio(), result.getAudio());
        // Video deltas are computed only when the result has a video part to hold them, however
        // the samples look.
        if (result.getVideo() != null) {
            aggregate(previous.getVideo(), current.getVideo(), result.getVideo());
        }
        return result;
    }

    /**
     * A missing part, e.g. video in a sample taken before video was on, counts as all zeros.
     */
    private static void aggregate(MediaStats previous, MediaStats current, MediaStats result) {
        // An empty MediaStats here turns every delta below into current minus zero. So the first
        // sample that has video yields its full totals.
        if (previous == null) {
            previous = new MediaStats();
        }
        if (current == null) {
            current = new MediaStats();
        }
        result.setCodec(current.getCodec());
        result.getLocal().setPacketsSent(current.getLocal().getPacketsSent() - previous.getLocal().getPacketsSent());
        result.getLocal().setBytesSent(current.getLocal().getBytesSent() - previous.getLocal().getBytesSent());

        RemoteMediaStats before = previous.getRemote();
        RemoteMediaStats now = current.getRemote();
        RemoteMediaStats remote = result.getRemote();
        remote.setPacketsReceived(now.getPacketsReceived() - before.getPacketsReceived());
        remote.setPacketsLost(now.getPacketsLost() - before.getPacketsLost());
        remote.setBytesReceived(now.getBytesReceived() - before.getBytesReceived());
        // Jitter is an instantaneous value, so it is copied from the current sample rather than
        // subtracted.
        remote.setJitter(now.getJitter());
        remote.setJitterBufferDelay(now.getJitterBufferDelay() - before.getJitterBufferDelay());
        remote.setJitterBufferEmittedCount(now.getJitterBufferEmittedCount() - before.getJitterBufferEmittedCount());
        // This guards the division when nothing was emitted in the interval, leaving the average
        // at its default. For example, a delay of 400 over 20 emitted gives 20.
        if (remote.getJitterBufferEmittedCount() > 0) {
            remote.setAverageJitterBufferDelay(remote.getJitterBufferDelay() / remote.getJitterBufferEmittedCount());
        }
    }
}

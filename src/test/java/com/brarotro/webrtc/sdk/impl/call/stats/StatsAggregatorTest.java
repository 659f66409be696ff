/*
 * Checks that StatsPopulator fills CallStats from a WebRTC stats report, and that StatsAggregator
 * turns two samples into the change over the interval between them. The sample helper builds a
 * report whose numbers scale with a packet count and contains one succeeded, nominated candidate
 * pair and one failed pair, so every expected value can be traced from the inputs.
 */
package com.brarotro.webrtc.sdk.impl.call.stats;

import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.call.stats.RemoteMediaStats;

import org.junit.Test;
import org.webrtc.RTCStats;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StatsAggregatorTest {

    /**
     * The members alternate between key and value; an odd count would fail on the missing value.
     * Every entry gets the same fixed timestamp.
     */
    private static RTCStats entry(String type, String id, Object... members) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < members.length; i += 2) {
            map.put((String) members[i], members[i + 1]);
        }
        return new RTCStats(1_000_000_000L, type, id, map);
    }

    /**
     * A report as libwebrtc types it: uint64 as BigInteger, uint32 as Long, int32 as Integer,
     * times in seconds as Double.
     */
    private static CallStats sample(boolean video, String kind, long packets, double jitterBufferDelay, long emitted) {
        // A false flag leaves getVideo null, while true holds both video and audio stats.
        CallStats stats = new CallStats(video);
        // The codec mime type is the kind plus "/opus", for example "audio/opus", and the codec
        // name "opus" is read from it. The failed pair reports an RTT of 9 s, yet the expected RTT
        // is 50 ms, so only the succeeded, nominated pair is used.
        StatsPopulator.populate(stats, Arrays.asList(
                entry("codec", "C", "mimeType", kind + "/opus"),
                entry("candidate-pair", "P1", "state", "succeeded", "nominated", true, "currentRoundTripTime", 0.05,
                        "bytesSent", BigInteger.valueOf(packets * 100), "bytesReceived", BigInteger.valueOf(packets * 200)),
                entry("candidate-pair", "P2", "state", "failed", "nominated", false, "currentRoundTripTime", 9.0),
                entry("outbound-rtp", "O", "kind", kind, "packetsSent", packets, "bytesSent", BigInteger.valueOf(packets * 90), "codecId", "C"),
                entry("inbound-rtp", "I", "kind", kind, "packetsReceived", packets, "packetsLost", (int) packets / 10,
                        "jitter", 0.012, "jitterBufferDelay", jitterBufferDelay, "jitterBufferEmittedCount", BigInteger.valueOf(emitted), "codecId", "C")));
        return stats;
    }

    @Test
    public void intervalIsTheDifferenceFromThePreviousSample() {
        // The previous sample has 100 packets and the current one 250, so counters become
        // differences: 250 - 100 = 150 packets.
        CallStats interval = StatsAggregator.aggregate(sample(false, "audio", 100, 2.0, 100), sample(false, "audio", 250, 5.0, 200), false);

        // Pair bytes: 250×100 - 100×100 = 15 000 sent, and 250×200 - 100×200 = 30 000 received.
        assertEquals(15_000, interval.getBytesSent());
        assertEquals(30_000, interval.getBytesReceived());
        // The current pair's RTT of 0.05 s is reported as 50 ms and is not differenced.
        assertEquals(50, interval.getCurrentRoundTripTime());
        assertEquals(150, interval.getAudio().getLocal().getPacketsSent());
        // Outbound bytes are 90 per packet, so 150 × 90 = 13 500.
        assertEquals(13_500, interval.getAudio().getLocal().getBytesSent());
        RemoteMediaStats remote = interval.getAudio().getRemote();
        assertEquals(150, remote.getPacketsReceived());
        // Lost packets are a tenth of the count: 25 - 10 = 15.
        assertEquals(15, remote.getPacketsLost());
        // Jitter of 0.012 s is reported as 12 ms, taken from the current sample.
        assertEquals(12, remote.getJitter());
        // jitterBufferDelay goes from 2.0 s to 5.0 s, a change of 3 s or 3000 ms. Dividing by the
        // emitted-count change of 200 - 100 = 100 gives the 30 ms average.
        assertEquals(3_000, remote.getJitterBufferDelay());
        assertEquals(30, remote.getAverageJitterBufferDelay());
        assertEquals("opus", interval.getAudio().getCodec());
        // An audio-only sample leaves video null in the interval too.
        assertNull(interval.getVideo());
    }

    @Test
    public void firstVideoSampleIsMeasuredFromAnEmptyBaseline() {
        CallStats current = sample(true, "video", 40, 1.0, 20);
        // An empty CallStats as the previous sample makes the interval equal to the current
        // values.
        CallStats interval = StatsAggregator.aggregate(new CallStats(true), current, true);

        assertEquals(40, interval.getVideo().getLocal().getPacketsSent());
        assertEquals(40, interval.getVideo().getRemote().getPacketsReceived());
        // 1.0 s of buffer delay over 20 emitted frames gives a 50 ms average.
        assertEquals(50, interval.getVideo().getRemote().getAverageJitterBufferDelay());
        // Audio stats exist but stay zero, because the report holds only video entries.
        assertEquals(0, interval.getAudio().getLocal().getPacketsSent());
        // The interval carries the current sample's timestamp.
        assertEquals(current.getTimestamp(), interval.getTimestamp());
    }
}

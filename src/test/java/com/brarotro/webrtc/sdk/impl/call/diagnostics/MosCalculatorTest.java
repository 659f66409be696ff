/*
 * Checks MosCalculator's score, and its mapping to NetworkQuality, from round-trip time, jitter,
 * received and lost packet counts and the codec name. The cases sit on both sides of each class
 * threshold, which fixes how ties are classed.
 */
package com.brarotro.webrtc.sdk.impl.call.diagnostics;

import com.brarotro.webrtc.sdk.api.event.call.NetworkQuality;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MosCalculatorTest {

    /**
     * Jitter is always zero here. The received and lost counts add up to round totals such as 1000
     * or 2000.
     */
    private static MosCalculator mos(int rtt, long received, long lost, String codec) {
        return new MosCalculator(rtt, 0, received, lost, codec);
    }

    @Test
    public void classifiesEachSideOfEveryThreshold() {
        // Packet loss alone moves the score across 4.34, 4.03, 3.6 and 3.1; a score equal to a
        // threshold belongs to the lower class.
        assertEquals(NetworkQuality.EXCELLENT, mos(0, 990, 10, "opus").getQuality());
        // 11 lost out of 1000 scores exactly 4.34, which is classed GOOD, so EXCELLENT requires a
        // score above 4.34.
        assertEquals(4.34, mos(0, 989, 11, "opus").getMos(), 0);
        assertEquals(NetworkQuality.GOOD, mos(0, 989, 11, "opus").getQuality());
        assertEquals(NetworkQuality.GOOD, mos(0, 950, 50, "opus").getQuality());
        assertEquals(NetworkQuality.FAIR, mos(0, 949, 51, "opus").getQuality());
        assertEquals(NetworkQuality.FAIR, mos(0, 909, 91, "opus").getQuality());
        // 183 lost out of 2000 scores exactly 3.6, which is classed POOR, not FAIR.
        assertEquals(3.6, mos(0, 1817, 183, "opus").getMos(), 0);
        assertEquals(NetworkQuality.POOR, mos(0, 1817, 183, "opus").getQuality());
        assertEquals(NetworkQuality.POOR, mos(0, 869, 131, "opus").getQuality());
        // 131 lost stays POOR while 132 lost drops to BAD, so the 3.1 threshold falls between
        // them.
        assertEquals(NetworkQuality.BAD, mos(0, 868, 132, "opus").getQuality());
    }

    @Test
    public void latencyCodecAndSilence() {
        // The documented example: RTT 100 and jitter 10 with 1% loss on opus.
        assertEquals(4.27, new MosCalculator(100, 10, 990, 10, "opus").getMos(), 0);
        // Another codec doubles the loss penalty; high latency takes the steeper branch.
        assertEquals(NetworkQuality.GOOD, mos(0, 990, 10, "VP8").getQuality());
        // An RTT of 341 with no loss already brings the score down to 3.6.
        assertEquals(3.6, mos(341, 1000, 0, "opus").getMos(), 0);
        // Nothing received is no sound at all.
        assertEquals(1.0, mos(20, 0, 0, "opus").getMos(), 0);
        assertEquals(NetworkQuality.BAD, mos(20, 0, 0, "opus").getQuality());
    }
}

/*
 * Turns round-trip time, jitter, packet counts and codec into a MOS rounded to two decimals, then
 * places it in one of five quality bands. Effective latency and loss percentage lower an R-factor,
 * and a cubic maps the R-factor to the score.
 */
package com.brarotro.webrtc.sdk.impl.call.diagnostics;

import com.brarotro.webrtc.sdk.api.event.call.NetworkQuality;

/**
 * Estimates a mean opinion score (MOS) from latency, jitter and packet loss.
 */
public class MosCalculator {

    private final Double mos;
    private final NetworkQuality quality;

    public MosCalculator(int currentRoundTripTime, int jitter, long packetsReceived, long packetsLost, String codec) {
        this.mos = computeMos(currentRoundTripTime, jitter, packetsReceived, packetsLost, codec);
        // Must come after the computeMos assignment, because classify reads mos.
        this.quality = classify();
    }

    private NetworkQuality classify() {
        // Bands use strict greater-than, so exactly 4.34 is GOOD and exactly 3.1 is BAD.
        if (mos > 4.34) {
            return NetworkQuality.EXCELLENT;
        }

        if (mos > 4.03) {
            return NetworkQuality.GOOD;
        }

        if (mos > 3.6) {
            return NetworkQuality.FAIR;
        }

        if (mos > 3.1) {
            return NetworkQuality.POOR;
        }

        return NetworkQuality.BAD;
    }

    private Double computeMos(int currentRoundTripTime, int jitter, long packetsReceived, long packetsLost, String codec) {
        final Double noSoundMOS = 1.0;

        // With no packets received, the score is the floor of 1.0.
        if (packetsReceived == 0) {
            return noSoundMOS;
        }

        // Jitter counts double and 10 ms is added. For example, an RTT of 100 with jitter of 20
        // gives 150.
        final double effectiveLatency = currentRoundTripTime + jitter * 2 + 10.0;
        double packetLossPercentage = 0.0;
        double total = packetsLost + packetsReceived;

        if (total != 0.0) {
            // Loss is a share of all packets. For example, 2 lost and 98 received gives 2%.
            packetLossPercentage = (100 * packetsLost) / total;
        }

        final Double codecFactor = codecFactor(codec);
        double rFactor;
        // Below 160 ms, latency costs 1/40 point per ms; above that, the cost is steeper. For
        // example, 150 ms with 2% loss on opus gives 93.2 − 3.75 − 5 = 84.45.
        if (effectiveLatency < 160.0) {
            rFactor = 93.2 - effectiveLatency / 40.0 - packetLossPercentage * 2.5 * codecFactor;
        } else {
            rFactor = 93.2 - (effectiveLatency - 120.0) / 10.0 - packetLossPercentage * 2.5 * codecFactor;
        }

        // An R-factor below zero falls back to the floor of 1.0.
        if (rFactor < 0.0) {
            return noSoundMOS;
        }

        // For an R-factor of 84.45, this gives 1 + 2.956 + 0.225 ≈ 4.18, which is GOOD.
        final double toRound = 1.0 + rFactor * 0.035 + 7.0E-6 * rFactor * (rFactor - 60.0) * (100.0 - rFactor) + Double.MIN_NORMAL;
        return (double) Math.round(toRound * 100.0) / 100;
    }

    private Double codecFactor(String codec) {
        // Any codec other than "opus", including null, doubles the loss penalty.
        return "opus".equals(codec) ? 1.0 : 2.0;
    }

    public Double getMos() {
        return mos;
    }

    public NetworkQuality getQuality() {
        return quality;
    }
}

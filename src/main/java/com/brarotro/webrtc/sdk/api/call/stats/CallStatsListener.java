/*
 * Single-method listener, so any lambda taking one CallStats can implement it.
 */
package com.brarotro.webrtc.sdk.api.call.stats;

/**
 * Receives call stats; the stats may be null when none are available.
 */
@FunctionalInterface
public interface CallStatsListener {
    void handle(CallStats callStats);
}

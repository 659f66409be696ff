/*
 * Five ordered quality levels with derived numeric scores.
 */
package com.brarotro.webrtc.sdk.api.event.call;

/**
 * Network quality from worst to best. The score is the 1-based position, as sent to and received
 * from the remote party.
 */
public enum NetworkQuality {
    BAD,
    POOR,
    FAIR,
    GOOD,
    EXCELLENT;

    /**
     * The score is the ordinal plus one: BAD gives 1, FAIR 3 and EXCELLENT 5, so reordering the
     * constants changes the scores.
     */
    public int getScore() {
        return ordinal() + 1;
    }
}

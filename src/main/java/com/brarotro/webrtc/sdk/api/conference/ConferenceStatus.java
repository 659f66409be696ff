/*
 * Ordinals run from INITIALIZING (0) to LEFT (4) in lifecycle order.
 */
package com.brarotro.webrtc.sdk.api.conference;

/**
 * Conference lifecycle, in order.
 */
public enum ConferenceStatus {
    INITIALIZING,
    JOINING,
    JOINED,
    LEAVING,
    LEFT
}

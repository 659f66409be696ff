/*
 * Ordinals follow the lifecycle, from INITIALIZING (0) to FINISHED (6).
 */
package com.brarotro.webrtc.sdk.api.call;

/**
 * Call lifecycle, in order.
 */
public enum CallStatus {
    INITIALIZING,
    CALLING,
    RINGING,
    CONNECTING,
    ESTABLISHED,
    FINISHING,
    FINISHED
}

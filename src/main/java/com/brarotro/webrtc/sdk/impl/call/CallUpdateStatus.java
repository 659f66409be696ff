/*
 * States of a pending video change; IDLE means none is waiting.
 */
package com.brarotro.webrtc.sdk.impl.call;

/**
 * Video change of an established call that waits for its answer.
 */
public enum CallUpdateStatus {
    IDLE,
    ADDING_VIDEO,
    REMOVING_VIDEO
}

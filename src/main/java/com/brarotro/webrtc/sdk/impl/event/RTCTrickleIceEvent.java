/*
 * Holds either one trickled ICE candidate or a completion marker, told apart by the completed
 * flag.
 */
package com.brarotro.webrtc.sdk.impl.event;

import org.webrtc.IceCandidate;

public class RTCTrickleIceEvent {

    private boolean completed;

    private IceCandidate candidate;

    /**
     * The no-argument form marks completion and carries no candidate.
     */
    public RTCTrickleIceEvent() {
        completed = true;
        candidate = null;
    }

    /**
     * The candidate form clears completed; the setters can change either field afterwards.
     */
    public RTCTrickleIceEvent(IceCandidate candidate) {
        completed = false;
        this.candidate = candidate;
    }

    public IceCandidate getCandidate() {
        return candidate;
    }

    public boolean isCompleted() {
        return completed;
    }

    public RTCTrickleIceEvent setCandidate(IceCandidate candidate) {
        this.candidate = candidate;
        return this;
    }

    public RTCTrickleIceEvent setCompleted(boolean completed) {
        this.completed = completed;
        return this;
    }
}

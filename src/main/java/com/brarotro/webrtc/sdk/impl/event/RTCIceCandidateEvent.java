/*
 * Carries one ICE candidate plus optional action and type strings, all replaceable through
 * setters.
 */
package com.brarotro.webrtc.sdk.impl.event;

import org.webrtc.IceCandidate;

public class RTCIceCandidateEvent {

    /**
     * Stored as given; neither constructor checks for null.
     */
    private IceCandidate candidate;
    private String action;
    private String type;

    /**
     * Leaves action and type null; the three-argument constructor sets them.
     */
    public RTCIceCandidateEvent(IceCandidate candidate) {
        this.candidate = candidate;
    }

    public RTCIceCandidateEvent(IceCandidate candidate, String action, String type) {
        this.candidate = candidate;
        this.action = action;
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public IceCandidate getCandidate() {
        return candidate;
    }

    public String getType() {
        return type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCandidate(IceCandidate candidate) {
        this.candidate = candidate;
    }

    public void setType(String type) {
        this.type = type;
    }
}

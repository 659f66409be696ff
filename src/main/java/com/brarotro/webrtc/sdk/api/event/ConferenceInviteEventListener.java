/*
 * Single callback for an invite; it has no default, so every implementation must define it.
 */
package com.brarotro.webrtc.sdk.api.event;

public interface ConferenceInviteEventListener {

    /**
     * Called when the invite was neither accepted nor declined in time.
     */
    void onExpired();
}

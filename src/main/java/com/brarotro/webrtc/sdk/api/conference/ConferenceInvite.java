package com.brarotro.webrtc.sdk.api.conference;

import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceEventListener;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;

/**
 * An invite to a conference, received by push.
 */
public interface ConferenceInvite {

    /**
     * Accepts the invite with default conference options.
     */
    Conference accept(ConferenceEventListener conferenceEventListener);

    /**
     * Accepts the invite with the given conference options.
     */
    Conference accept(ConferenceEventListener conferenceEventListener, ConferenceOptions conferenceOptions);

    /**
     * Returns the user who sent the invite.
     */
    ConferenceUser caller();

    /**
     * Declines the invite.
     */
    void decline();

    /**
     * Returns the conference id.
     */
    String id();

    /**
     * Set conference invite event listener.
     */
    void setEventListener(ConferenceInviteEventListener conferenceInviteEventListener);
}

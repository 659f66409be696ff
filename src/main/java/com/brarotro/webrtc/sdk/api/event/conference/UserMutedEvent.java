/*
 * Names the conference user reported as muted; it is set once in the constructor.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class UserMutedEvent {

    private final ConferenceUser user;

    public UserMutedEvent(ConferenceUser user) {
        this.user = user;
    }
}

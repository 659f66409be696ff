/*
 * Names the conference user reported as unmuted; it is set once in the constructor.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class UserUnmutedEvent {

    private final ConferenceUser user;

    public UserUnmutedEvent(ConferenceUser user) {
        this.user = user;
    }
}

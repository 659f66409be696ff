/*
 * Names the conference user who left; it is set once in the constructor.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class UserLeftEvent {

    private final ConferenceUser user;

    public UserLeftEvent(ConferenceUser user) {
        this.user = user;
    }
}

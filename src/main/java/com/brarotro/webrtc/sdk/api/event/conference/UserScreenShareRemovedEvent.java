/*
 * Names the conference user whose screen share was removed; no track is carried.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class UserScreenShareRemovedEvent {

    private final ConferenceUser user;

    public UserScreenShareRemovedEvent(ConferenceUser user) {
        this.user = user;
    }
}

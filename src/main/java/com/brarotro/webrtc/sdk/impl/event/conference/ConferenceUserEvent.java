/*
 * Immutable carrier for one ConferenceUser, unlike ConferenceUsersEvent, which holds a list plus a
 * session description.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class ConferenceUserEvent {

    private final ConferenceUser conferenceUser;

    public ConferenceUserEvent(ConferenceUser conferenceUser) {
        this.conferenceUser = conferenceUser;
    }

    public ConferenceUser getConferenceUser() {
        return conferenceUser;
    }
}

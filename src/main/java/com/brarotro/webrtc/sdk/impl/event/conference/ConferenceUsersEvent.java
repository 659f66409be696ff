/*
 * Pairs a user list with a session description. Both references are final, but the list is stored
 * as given, so its contents can still change through other holders.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

import java.util.List;

import org.webrtc.SessionDescription;

public class ConferenceUsersEvent {

    private final SessionDescription sessionDescription;

    private final List<ConferenceUser> users;

    public ConferenceUsersEvent(List<ConferenceUser> users, SessionDescription sessionDescription) {
        this.users = users;
        this.sessionDescription = sessionDescription;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }

    public List<ConferenceUser> getUsers() {
        return users;
    }
}

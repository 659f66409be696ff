/*
 * Holds the list of conference users passed to onJoined; the list reference is stored as given.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import java.util.List;
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

public class JoinedEvent {

    private final List<ConferenceUser> users;

    public JoinedEvent(List<ConferenceUser> users) {
        this.users = users;
    }
}

package com.brarotro.webrtc.sdk.impl.event.conference;

import com.brarotro.webrtc.sdk.api.conference.Conference;

/**
 * Pairs a conference with the token it is joined with; both are stored as given, without null
 * checks.
 */
public class ConferenceInfoEvent {

    private final Conference conference;

    private final String token;

    public ConferenceInfoEvent(Conference conference, String token) {
        this.conference = conference;
        this.token = token;
    }

    public Conference getConference() {
        return conference;
    }

    public String getToken() {
        return token;
    }
}

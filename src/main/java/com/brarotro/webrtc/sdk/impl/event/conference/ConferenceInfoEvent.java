package com.brarotro.webrtc.sdk.impl.event.conference;

import com.brarotro.webrtc.sdk.api.conference.Conference;

/**
 * Pairs a conference with its id; both are stored as given, without null checks.
 */
public class ConferenceInfoEvent {

    private final Conference conference;

    private final String conferenceId;

    public ConferenceInfoEvent(Conference conference, String conferenceId) {
        this.conference = conference;
        this.conferenceId = conferenceId;
    }

    public Conference getConference() {
        return conference;
    }

    public String getConferenceId() {
        return conferenceId;
    }
}

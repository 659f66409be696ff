/*
 * Immutable pair of a remote conference user and that user's newly added screen-share track.
 */
package com.brarotro.webrtc.sdk.api.event.conference;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

public class UserScreenShareAddedEvent {

    private final ConferenceUser conferenceUser;
    private final RTCVideoTrack videoTrack;

    /**
     * Uses the same argument order as the camera event, user first and then track; nothing checks
     * either for null.
     */
    public UserScreenShareAddedEvent(ConferenceUser conferenceUser, RTCVideoTrack videoTrack) {
        this.conferenceUser = conferenceUser;
        this.videoTrack = videoTrack;
    }

    public ConferenceUser getConferenceUser() {
        return conferenceUser;
    }

    public RTCVideoTrack getVideoTrack() {
        return videoTrack;
    }
}

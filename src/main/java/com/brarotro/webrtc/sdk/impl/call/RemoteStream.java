/*
 * Describes one conference video stream. The id and the source are fixed at construction, while
 * the sending user can be replaced later through setUser.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;

/**
 * A video stream of a conference subscription: its id, the user who sends it and its source.
 */
public class RemoteStream {

    private final String streamId;
    private final VideoType type;
    /**
     * Unlike the other fields, this one is not final, so the owner of the stream can be updated
     * after creation.
     */
    private ConferenceUser user;

    public RemoteStream(String streamId, ConferenceUser user, VideoType type) {
        this.streamId = streamId;
        this.user = user;
        this.type = type;
    }

    public VideoType getType() {
        return type;
    }

    public ConferenceUser getUser() {
        return user;
    }

    public void setUser(ConferenceUser user) {
        this.user = user;
    }
}

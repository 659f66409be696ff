/*
 * Immutable bundle of the inputs needed to join a conference, set once in the constructor and read
 * through getters.
 */
package com.brarotro.webrtc.sdk.api.conference;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.event.ConferenceEventListener;

/**
 * Data of a conference to join: a context, the conference id, the user's token and the listener of
 * the conference's events. All are stored as given.
 */
public class ConferenceRequest {

    private final Context context;
    private final String conferenceId;
    private final String token;
    private final ConferenceEventListener conferenceEventListener;

    /**
     * Argument order differs from CallRequest: the context comes first and the token third.
     * Swapping the two String arguments, conferenceId and token, still compiles.
     */
    public ConferenceRequest(Context context, String conferenceId, String token, ConferenceEventListener conferenceEventListener) {
        this.context = context;
        this.conferenceId = conferenceId;
        this.token = token;
        this.conferenceEventListener = conferenceEventListener;
    }

    /**
     * Returns the listener exactly as passed; it may be null, because nothing checks it.
     */
    public ConferenceEventListener getConferenceEventListener() {
        return conferenceEventListener;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public Context getContext() {
        return context;
    }

    public String getToken() {
        return token;
    }
}

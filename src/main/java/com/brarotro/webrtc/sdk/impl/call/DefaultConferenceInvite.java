/*
 * Represents a pending conference invitation that ends in a running conference, a decline or a
 * timeout. The constructor starts a 30-second timer; unless it is cancelled, the timer posts an
 * expiry event on the bus and notifies the invite listener. Accepting or declining cancels that
 * timer first. Accepting builds a ConferenceRequest and a DefaultConference from the stored
 * gateway, bus, ids and token, then announces the conference on the bus. Declining posts a closed
 * event instead.
 */
package com.brarotro.webrtc.sdk.impl.call;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.conference.Conference;
import com.brarotro.webrtc.sdk.api.conference.ConferenceInvite;
import com.brarotro.webrtc.sdk.api.conference.ConferenceRequest;
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceEventListener;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceClosedEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceInviteExpiredEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceInfoEvent;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class DefaultConferenceInvite implements ConferenceInvite {

    /**
     * Delay before an unanswered invite expires: 30000 ms is 30 seconds.
     */
    public static final int INVITE_EXPIRATION_TIME_IN_MILLIS = 30000;
    /**
     * Each invite has one timer, and a java.util.Timer cannot schedule again once cancelled, so
     * the expiry cannot be restarted.
     */
    private final Timer inviteExpirationTimer = new Timer();
    private final Gateway gateway;
    private final EventBus eventBus;
    private final Context context;
    private final String conferenceId;
    private final String token;
    private final ConferenceUser caller;
    private final ConferenceUser currentUser;
    private final String callId;
    /**
     * Not final, so setEventListener can replace it; the expiry task reads this field when it
     * fires, so the listener set last before expiry is the one notified.
     */
    private ConferenceInviteEventListener conferenceInviteEventListener;

    public DefaultConferenceInvite(Gateway gateway,
                                   EventBus eventBus,
                                   Context context,
                                   String conferenceId,
                                   String token,
                                   String callId,
                                   ConferenceUser currentUser,
                                   ConferenceUser caller,
                                   ConferenceInviteEventListener conferenceInviteEventListener) {
        this.gateway = gateway;
        this.eventBus = eventBus;
        this.context = context;
        this.conferenceId = conferenceId;
        this.token = token;
        this.callId = callId;
        this.currentUser = currentUser;
        this.caller = caller;
        this.conferenceInviteEventListener = conferenceInviteEventListener;

        // The invite expires if it is neither accepted nor declined in time
        inviteExpirationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                eventBus.post(new ConferenceInviteExpiredEvent());
                // Runs on the timer's background thread, so onExpired is called off the thread
                // that created the invite.
                DefaultConferenceInvite.this.conferenceInviteEventListener.onExpired();
            }
        }, INVITE_EXPIRATION_TIME_IN_MILLIS);
    }

    /**
     * Both accept overloads use this. It stops the expiry timer so no expiry follows acceptance,
     * and mutes the current user when the options turn audio off. It then posts a
     * ConferenceInfoEvent with the new conference and the request's token before returning the
     * conference.
     */
    private Conference acceptConferenceInvite(ConferenceOptions conferenceOptions, ConferenceEventListener conferenceEventListener) {
        inviteExpirationTimer.cancel();
        currentUser.setMuted(!conferenceOptions.isAudio());
        ConferenceRequest conferenceRequest = new ConferenceRequest(context, conferenceId, token, conferenceEventListener);
        DefaultConference conference = new DefaultConference(gateway, eventBus, conferenceRequest, callId, conferenceOptions, currentUser);
        ConferenceInfoEvent conferenceInfoEvent = new ConferenceInfoEvent(conference, conferenceRequest.getToken());
        eventBus.post(conferenceInfoEvent);
        return conference;
    }

    @Override
    public Conference accept(ConferenceEventListener conferenceEventListener) {
        // Default options come from an empty builder.
        return acceptConferenceInvite(ConferenceOptions.builder().build(), conferenceEventListener);
    }

    @Override
    public Conference accept(ConferenceEventListener conferenceEventListener, ConferenceOptions conferenceOptions) {
        return acceptConferenceInvite(conferenceOptions, conferenceEventListener);
    }

    @Override
    public ConferenceUser caller() {
        return caller;
    }

    @Override
    public void decline() {
        // The timer is cancelled before the closed event is posted, so no expiry can follow a
        // decline.
        inviteExpirationTimer.cancel();
        eventBus.post(new ConferenceClosedEvent());
    }

    @Override
    public String id() {
        return conferenceId;
    }

    @Override
    public void setEventListener(ConferenceInviteEventListener conferenceInviteEventListener) {
        this.conferenceInviteEventListener = conferenceInviteEventListener;
    }
}

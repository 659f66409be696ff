/*
 * Turns data-message push payloads into either an incoming call or a conference invite, on top of
 * the inherited engine state. Each handler first refuses the push while a call is active (and, for
 * invites, while a conference is active). It then requires a token key: the token's claims give
 * the local destination, and the payload's source and displayName keys give the caller. An
 * incoming call also becomes activeCall, is reported to its listener, and triggers a connection
 * that uses the same token. Three event-bus handlers call disconnect after the inherited handling
 * of errors, hangups and conference exits.
 */
package com.brarotro.webrtc.sdk.impl;

import android.content.Context;

import common.core.util.logging.api.Logger;

import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.conference.ConferenceInvite;
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingCallEvent;
import com.brarotro.webrtc.sdk.impl.a.Endpoint;
import com.brarotro.webrtc.sdk.impl.b.JsonUtils;
import com.brarotro.webrtc.sdk.impl.b.JwtToken;
import com.brarotro.webrtc.sdk.impl.b.RecordingOptionsParser;
import com.brarotro.webrtc.sdk.impl.call.DefaultConferenceInvite;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingCall;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCHangupEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceErrorEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.Map;

/**
 * Push message-based engine that enables incoming calls handling
 */
public class PushBrarotroRTC extends DefaultBrarotroRTC {

    /**
     * Logger for push handling. A push ignored during a call or conference is logged with its
     * payload keys only, as its values hold the token; one without a token is logged whole.
     */
    private static final Logger LOGGER = Logger.getLogger(PushBrarotroRTC.class.getName());

    /**
     * Identity and name come from the token's identity and name claims. Either is null when the
     * claim is missing or the token's payload cannot be decoded, because JwtToken then holds empty
     * claims.
     */
    private ConferenceUser getConferenceDestination(String rawToken) {
        JwtToken jwtToken = new JwtToken(rawToken);
        String identity = jwtToken.getIdentity();
        String name = jwtToken.getName();
        return new ConferenceUser(identity, name);
    }

    /**
     * Reads the same payload keys as getSource but builds a conference participant; a missing key
     * leaves that field null.
     */
    private ConferenceUser getConferenceSource(Map<String, String> pushMessagePayload) {
        String identity = pushMessagePayload.get("source");
        String name = pushMessagePayload.get("displayName");
        return new ConferenceUser(identity, name);
    }

    /**
     * Same claim lookup as getConferenceDestination, but it produces a call Endpoint instead of a
     * conference user.
     */
    private Endpoint getDestination(String rawToken) {
        JwtToken jwtToken = new JwtToken(rawToken);
        String identity = jwtToken.getIdentity();
        String name = jwtToken.getName();
        return new Endpoint(identity, name);
    }

    /**
     * A missing recordingOptions key passes null to the parser, which turns audio and video
     * recording both off.
     */
    private RecordingOptions getRecordingOptions(Map<String, String> pushMessagePayload) {
        String recordingOptions = pushMessagePayload.get("recordingOptions");
        return RecordingOptionsParser.parse(recordingOptions);
    }

    /**
     * The caller's identity and display name are read straight from the payload, not from the
     * token.
     */
    private Endpoint getSource(Map<String, String> pushMessagePayload) {
        String identity = pushMessagePayload.get("source");
        String name = pushMessagePayload.get("displayName");
        return new Endpoint(identity, name);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so a missing key or any
     * other text such as "1" means no remote video.
     */
    private boolean hasRemoteVideo(Map<String, String> pushMessagePayload) {
        String hasVideo = pushMessagePayload.get("hasVideo");
        return Boolean.parseBoolean(hasVideo);
    }

    /**
     * Returns null with no side effects when a call or conference is already active or when the
     * payload lacks a token. Otherwise it builds the invite, stores it in activeConferenceInvite
     * (overwriting any earlier one) and records the context. The listener is passed into the
     * invite rather than called here, and no connection is opened.
     */
    @Override
    public ConferenceInvite handleConferenceInvite(Map<String, String> pushMessage, Context context, ConferenceInviteEventListener conferenceInviteEventListener) {
        if (activeCall != null) {
            LOGGER.warn(String.format("[PUSH ACME RTC] Received invite while in call, nothing will be done. Payload keys: %s.", pushMessage.keySet()));
            return null;
        }

        if (activeConference != null) {
            LOGGER.warn(String.format("[PUSH ACME RTC] Received invite while in conference, nothing will be done. Payload keys: %s.", pushMessage.keySet()));
            return null;
        }

        String token = pushMessage.get("token");
        if (token == null) {
            LOGGER.error(String.format("[PUSH ACME RTC] Received invalid push, no token present, nothing will be done. Payload: %s.", pushMessage));
            return null;
        }

        ConferenceUser destination = getConferenceDestination(token);
        String conferenceCallId = pushMessage.get("callId");
        String conferenceId = pushMessage.get("conferenceId");
        ConferenceUser source = getConferenceSource(pushMessage);

        DefaultConferenceInvite invite = new DefaultConferenceInvite(brarotroGateway, eventBus, context, conferenceId, token, conferenceCallId, destination, source, conferenceInviteEventListener);
        activeConferenceInvite = invite;

        setContext(context);

        return invite;
    }

    /**
     * Ignores the push while activeCall is set or when no token key is present. Otherwise it
     * decodes the call details and makes the new call active before calling the listener. It then
     * stores the context and listener, and connects with the token if the engine is not already
     * connected.
     */
    @Override
    public void handleIncomingCall(Map<String, String> pushMessage, IncomingCallEventListener incomingCallEventListener, Context context) {
        if (activeCall != null) {
            LOGGER.warn(String.format("[PUSH ACME RTC] Received push while in call, nothing will be done. Payload keys: %s.", pushMessage.keySet()));
            return;
        }

        String token = pushMessage.get("token");
        if (token == null) {
            LOGGER.error(String.format("[PUSH ACME RTC] Received invalid push, no token present, nothing will be done. Payload: %s.", pushMessage));
            return;
        }

        Endpoint source = getSource(pushMessage);
        Endpoint destination = getDestination(token);
        String callId = pushMessage.get("callId");
        String correlationId = pushMessage.get("correlationId");
        boolean hasRemoteVideo = hasRemoteVideo(pushMessage);
        RecordingOptions recordingOptions = getRecordingOptions(pushMessage);
        // A missing customData key gives an empty immutable map; malformed JSON is logged and also
        // gives an empty map.
        Map<String, String> customData = JsonUtils.parseStringMap(pushMessage.get("customData"));

        DefaultIncomingCall incomingCall = new DefaultIncomingCall(callId, correlationId, source, destination, context, hasRemoteVideo, recordingOptions, customData, brarotroGateway, eventBus, token);
        // activeCall is set before the listener runs, so a second push that arrives afterwards
        // hits the in-call check above and is dropped.
        activeCall = incomingCall;
        incomingCallEventListener.onIncomingCall(new IncomingCallEvent(incomingCall, customData));

        setContext(context);

        this.incomingCallEventListener = incomingCallEventListener;

        // When already connected, no new connection is made and the token is not decoded a second
        // time.
        if (!isConnected()) {
            connect(new JwtToken(token));
        }
    }

    @Override
    @Subscribe
    public void onRTCErrorEvent(RTCErrorEvent event) {
        super.onRTCErrorEvent(event);

        // The inherited handling runs first, then this engine disconnects.
        disconnect();
    }

    @Override
    @Subscribe
    public void onRTCHangupEvent(RTCHangupEvent event) {
        super.onRTCHangupEvent(event);

        // Same order as the error handler: the inherited hangup handling comes first, then
        // disconnect.
        disconnect();
    }

    @Override
    @Subscribe
    public void onRTCLeftConferenceEvent(ConferenceErrorEvent event) {
        super.onRTCLeftConferenceEvent(event);

        // The inherited conference handling runs before disconnect, matching the other two
        // handlers.
        disconnect();
    }
}

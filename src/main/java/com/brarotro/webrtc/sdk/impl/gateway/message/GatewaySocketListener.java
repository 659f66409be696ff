/*
 * Receives the gateway's WebSocket traffic, turns each JSON text message into a typed event posted
 * on the EventBus, and manages reconnection after the socket closes. Text messages go from
 * onTextMessage into handleMessage, which switches on the "event" field and uses the private parse
 * helpers to build call, ICE, registration and conference events. An exception thrown while
 * parsing is caught and logged, and no event is posted for that message. On close, codes below
 * 4000 start a retry cycle that calls the gateway's reconnect through the RetryExecutor built in
 * the constructor, while other codes post a disconnection at once. The reconnecting flag is shared
 * by onDisconnected and the two retry callbacks, so close events seen while a cycle runs are only
 * logged.
 */
package com.brarotro.webrtc.sdk.impl.gateway.message;

import common.core.util.logging.api.Logger;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketCloseCode;
import com.neovisionaries.ws.client.WebSocketFrame;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.impl.a.Endpoint;
import com.brarotro.webrtc.sdk.impl.a.IceServer;
import com.brarotro.webrtc.sdk.impl.b.JsonUtils;
import com.brarotro.webrtc.sdk.impl.b.RetryExecutor;
import com.brarotro.webrtc.sdk.impl.call.RemoteStream;
import com.brarotro.webrtc.sdk.impl.call.VideoType;
import com.brarotro.webrtc.sdk.impl.event.RTCCallAcceptedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCCallInfoEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCCallRingingEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCCallUpdatedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCCallUpdatingEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCConnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCDisconnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCHangupEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCIncomingCallEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCReconnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCReconnectingEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCRemoteDescriptionEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCTrickleIceEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceStoppedEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.PublishVideoConferenceErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.SessionDescriptionEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ErrorCodeEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.RemoteStreamsEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceLeftEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.RemoteStreamsChangedEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceUserEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceIdEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceAliasEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceTagEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceUsersEvent;
import com.brarotro.webrtc.sdk.impl.gateway.BrarotroGateway;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import static com.brarotro.webrtc.sdk.impl.gateway.Properties.RECONNECT_DELAY;
import static com.brarotro.webrtc.sdk.impl.gateway.Properties.RECONNECT_MAX_ATTEMPTS;
import static com.brarotro.webrtc.sdk.impl.gateway.Properties.RECONNECT_MAX_DELAY;

/**
 * Single listener for one gateway socket: it posts events rather than returning them, so any
 * component that needs gateway messages must subscribe to the same EventBus instance passed in
 * here.
 */
public class GatewaySocketListener extends WebSocketAdapter {

    private static final Logger LOG = Logger.getLogger(GatewaySocketListener.class.getName());
    private final BrarotroGateway gateway;
    private final EventBus dispatcher;
    /**
     * Set when a retry cycle starts and cleared only by onReconnected or onReconnectFailed; while
     * it is true, onDisconnected logs and returns, so a close reported during a cycle does not
     * start a second one.
     */
    private final AtomicBoolean reconnecting = new AtomicBoolean(false);
    /**
     * One executor serves every cycle for the listener's lifetime; its success and exhausted
     * callbacks are reassigned each time a cycle starts, the exhausted one holding that cycle's
     * close frame.
     */
    private final RetryExecutor retryPolicy;

    public GatewaySocketListener(BrarotroGateway gateway, EventBus dispatcher) {
        this.gateway = gateway;
        this.dispatcher = dispatcher;

        // Retries back off exponentially, starting at RECONNECT_DELAY, capped at
        // RECONNECT_MAX_DELAY, and stop after RECONNECT_MAX_ATTEMPTS, at which point the exhausted
        // callback runs.
        this.retryPolicy = RetryExecutor.builder()
                .backoff(RetryExecutor.BackoffType.EXPONENTIAL)
                .initialDelay(RECONNECT_DELAY)
                .maxDelay(RECONNECT_MAX_DELAY)
                .maxRetries(RECONNECT_MAX_ATTEMPTS)
                .build();
    }

    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
        LOG.info("[SOCKET] Opened.");
    }

    @Override
    public void onTextMessage(WebSocket websocket, String rawMessage) {
        // Catching Exception covers JSONException from a missing required field as well as runtime
        // errors such as IllegalArgumentException from VideoType.valueOf; the message is logged
        // and dropped.
        try {
            handleMessage(rawMessage);
        } catch (Exception e) {
            LOG.error(String.format("Handle message error: %s", e.getMessage()));
        }
    }

    @Override
    public void onPingFrame(WebSocket websocket, WebSocketFrame frame) {
        // Answers each server ping with a pong on the same socket.
        websocket.sendPong();
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
        // Without a client close frame (the server closed first, or the connection dropped), the
        // server's frame stands in for it, or else an abnormal closure.
        WebSocketFrame closeFrame = clientCloseFrame != null ? clientCloseFrame
                : serverCloseFrame != null ? serverCloseFrame : WebSocketFrame.createCloseFrame(WebSocketCloseCode.ABNORMAL, null);
        LOG.warn(String.format("[SOCKET] Closed with code: [%s] and reason: [%s]", closeFrame.getCloseCode(), closeFrame.getCloseReason()));

        // A cycle is already running, so this close is only logged and the running cycle decides
        // the outcome.
        if (reconnecting.get()) {
            return;
        }

        // Close codes 4000 and above are the application range of RFC 6455 and are treated as
        // final, so they end the session without a retry; lower codes start a reconnect cycle. The
        // decision uses the client close frame when there is one.
        if (closeFrame.getCloseCode() < 4000) {
            // The flag is raised before anything is posted or scheduled, so a close arriving
            // during the first attempt already sees it set.
            reconnecting.set(true);
            dispatcher.post(new RTCReconnectingEvent());
            // The callbacks are set before the first attempt is scheduled, so its outcome reaches
            // them.
            retryPolicy.setOnExhausted(() -> onReconnectFailed(closeFrame));
            retryPolicy.setOnSuccess(this::onReconnected);
            retryPolicy.execute(this::reconnect);
        } else {
            // Example: close code 4001 lands here and its reason goes straight into
            // RTCDisconnectedEvent with no retry; code 1006, the abnormal code built when no frame
            // exists, takes the retry branch above.
            dispatcher.post(new RTCDisconnectedEvent(closeFrame.getCloseReason()));
        }
    }

    /**
     * The caller object and its identity are required, so getString throws JSONException when
     * either is missing; displayName is optional and becomes null when absent.
     */
    private Endpoint parseCaller(JSONObject json) throws JSONException {
        String identity = json.getJSONObject("caller").getString("identity");
        String displayName = json.getJSONObject("caller").optString("displayName", null);
        return new Endpoint(identity, displayName);
    }

    /**
     * The recording object itself is required, but each flag defaults to false, so
     * {"recording":{"audio":true}} yields audio on and video off.
     */
    private RecordingOptions parseRecordingOptions(JSONObject json) throws JSONException {
        JSONObject recording = json.getJSONObject("recording");
        boolean audio = recording.optBoolean("audio", false);
        boolean video = recording.optBoolean("video", false);
        return RecordingOptions.builder()
                .audio(audio)
                .video(video)
                .build();
    }

    /**
     * The SDP text always comes from description.sdp; the caller passes the type because the
     * message kind decides it: offers for incoming calls, call updates and conference
     * subscriptions, answers for call responses, conference joins and publishes.
     */
    private SessionDescription parseSessionDescription(JSONObject json, SessionDescription.Type type) throws JSONException {
        return new SessionDescription(type, json.getJSONObject("description").getString("sdp"));
    }

    /**
     * new JSONObject throws JSONException on malformed text, which propagates to onTextMessage
     * like every other parse failure here.
     */
    private void handleMessage(String rawMessage) throws JSONException {
        JSONObject json = new JSONObject(rawMessage);

        // Logging runs before the switch, so a message that has an event field is logged even if a
        // later required field is missing.
        logReceivedMessage(json, rawMessage);

        String event = json.getString("event");
        // Event names with no case, heartbeat among them, match nothing and post no event.
        switch (event) {
            case "registered":
                dispatcher.post(new RTCConnectedEvent(
                        json.getString("identity"),
                        parseIceServers(json.getJSONArray("iceServers")),
                        json.getString("apiUrl"),
                        json.getString("logLevel")
                ));
                break;
            case "info":
                String type = json.getString("type");
                // The content field is read as text and handed to JsonUtils for parsing; null is
                // passed on when the field is absent.
                Map<String, Object> content = JsonUtils.parseObjectMap(json.optString("content", null));
                dispatcher.post(new RTCCallInfoEvent(type, content));
                break;
            case "call":
                Endpoint caller = parseCaller(json);
                String callId = json.getString("callId");
                String correlationId = json.optString("correlationId", null);
                SessionDescription description = parseSessionDescription(json, SessionDescription.Type.OFFER);
                // The video flag is not sent explicitly; it is inferred from the offer's SDP by
                // hasVideo.
                boolean video = hasVideo(json);
                RecordingOptions options = parseRecordingOptions(json);
                Map<String, String> customData = JsonUtils.parseStringMap(json.optString("customData", null));
                dispatcher.post(new RTCIncomingCallEvent(callId, correlationId, caller, description, video, options, customData));
                break;
            case "updating_call":
                dispatcher.post(new RTCCallUpdatingEvent(parseSessionDescription(json, SessionDescription.Type.OFFER)));
                break;
            case "call_response":
                // isEarlyMedia is required, so a call_response without it throws and no remote
                // description is posted.
                boolean isEarlyMedia = json.getBoolean("isEarlyMedia");
                dispatcher.post(new RTCRemoteDescriptionEvent(parseSessionDescription(json, SessionDescription.Type.ANSWER), isEarlyMedia));
                break;
            case "ringing":
                dispatcher.post(new RTCCallRingingEvent());
                break;
            case "updated_call":
                dispatcher.post(new RTCCallUpdatedEvent());
                break;
            case "call_accepted":
                dispatcher.post(new RTCCallAcceptedEvent());
                break;
            case "hangup":
                // All three status fields are required; the numeric id is passed through
                // unchanged.
                JSONObject status = json.getJSONObject("status");
                dispatcher.post(new RTCHangupEvent(
                        status.getInt("id"),
                        status.getString("name"),
                        status.getString("description")
                ));
                break;
            case "trickle_ice":
                dispatcher.post(parseTrickleIce(json));
                break;
            case "registration_failed":
                dispatcher.post(new RTCDisconnectedEvent("Registration failed."));
                break;
            case "subscribed_video_conference":
                Map<String, RemoteStream> streams = parseStreams(json.getJSONObject("streams"));
                dispatcher.post(new RemoteStreamsEvent(streams, parseSessionDescription(json, SessionDescription.Type.OFFER)));
                break;
            case "joined_video_conference":
                dispatcher.post(new ConferenceStoppedEvent());
                break;
            case "joined_conference":
                // Users keep the order of the JSON array; identity is required for each, while
                // displayName defaults to null and muted to false.
                JSONArray jsonUsers = json.getJSONArray("users");
                List<ConferenceUser> users = new ArrayList<>();
                for (int i = 0; i < jsonUsers.length(); i++) {
                    JSONObject user = jsonUsers.getJSONObject(i);
                    users.add(new ConferenceUser(
                            user.getString("identity"),
                            user.optString("displayName", null),
                            user.optBoolean("muted", false)
                    ));
                }
                dispatcher.post(new ConferenceUsersEvent(
                        users,
                        parseSessionDescription(json, SessionDescription.Type.ANSWER)
                ));
                break;
            case "updated_video_conference":
                Map<String, RemoteStream> streamsToUpdate = parseStreams(json.getJSONObject("streams"));
                dispatcher.post(new RemoteStreamsChangedEvent(streamsToUpdate, parseSessionDescription(json, SessionDescription.Type.OFFER)));
                break;
            case "published_video_conference":
                dispatcher.post(new SessionDescriptionEvent(parseSessionDescription(json, SessionDescription.Type.ANSWER)));
                break;
            case "unpublished_video_conference":
                dispatcher.post(new ConferenceLeftEvent());
                break;
            case "subscribe_video_conference_error":
                JSONObject statusSubscribe = json.getJSONObject("status");
                // The error statuses of these conference messages are read for name and
                // description only, and -1 fills the numeric code of the ErrorCode.
                dispatcher.post(new ErrorCodeEvent(new ErrorCode(
                        -1,
                        statusSubscribe.getString("name"),
                        statusSubscribe.getString("description"))
                ));
                break;
            case "publish_video_conference_error":
                JSONObject statusPublish = json.getJSONObject("status");
                dispatcher.post(new PublishVideoConferenceErrorEvent(new ErrorCode(
                        -1,
                        statusPublish.getString("name"),
                        statusPublish.getString("description"))
                ));
                break;
            case "left_conference":
                JSONObject statusLeft = json.getJSONObject("status");
                dispatcher.post(new ConferenceErrorEvent(new ErrorCode(
                        -1,
                        statusLeft.getString("name"),
                        statusLeft.getString("description"))
                ));
                break;
            case "user_joined":
                // Unlike joined_conference, identity is optional here and becomes null when
                // missing.
                JSONObject jsonUser = json.getJSONObject("user");
                dispatcher.post(new ConferenceUserEvent(new ConferenceUser(
                        jsonUser.optString("identity", null),
                        jsonUser.optString("displayName", null),
                        jsonUser.optBoolean("muted", false)
                )));
                break;
            case "user_left":
                // Each of these three cases reads only the identity string, which is required.
                dispatcher.post(new ConferenceIdEvent(json.getString("identity")));
                break;
            case "user_muted":
                dispatcher.post(new ConferenceAliasEvent(json.getString("identity")));
                break;
            case "user_unmuted":
                dispatcher.post(new ConferenceTagEvent(json.getString("identity")));
                break;
        }
    }

    /**
     * A plain substring test on the SDP: "m=audio 9 ... m=video 9 ..." gives true, an audio-only
     * offer gives false, and the text "m=video" anywhere in the SDP also gives true.
     */
    private boolean hasVideo(JSONObject json) throws JSONException {
        String sdp = json.getJSONObject("description").getString("sdp");
        return sdp.contains("m=video");
    }

    /**
     * Clearing the flag before posting lets a later close start a new cycle; the reason posted is
     * the one from the close that began this cycle.
     */
    private void onReconnectFailed(WebSocketFrame closeFrame) {
        reconnecting.set(false);
        dispatcher.post(new RTCDisconnectedEvent(closeFrame.getCloseReason()));
    }

    /**
     * Clears the flag so the next close can start a fresh cycle, then tells subscribers the
     * session is back.
     */
    private void onReconnected() {
        reconnecting.set(false);
        dispatcher.post(new RTCReconnectedEvent());
    }

    private void logReceivedMessage(JSONObject json, String rawMessage) throws JSONException {
        // heartbeat messages are not logged
        if (!json.getString("event").equals("heartbeat")) {
            LOG.info(String.format("[PORTUNUS] Received message: %s", rawMessage));
        }
    }

    /**
     * Builds a map keyed by stream id, with each RemoteStream holding the same id, a
     * ConferenceUser built from the "user" identity only, and a VideoType from "type". The type
     * text must exactly match a VideoType constant name, or valueOf throws and the whole message
     * is dropped. HashMap gives no iteration order.
     */
    private Map<String, RemoteStream> parseStreams(JSONObject streams) throws JSONException {
        Map<String, RemoteStream> remoteStreams = new HashMap<>();
        Iterator<String> streamIds = streams.keys();
        while (streamIds.hasNext()) {
            String streamId = streamIds.next();
            JSONObject details = streams.getJSONObject(streamId);
            String userIdentity = details.getString("user");
            String videoType = details.getString("type");
            remoteStreams.put(streamId, new RemoteStream(streamId, new ConferenceUser(userIdentity), VideoType.valueOf(videoType)));
        }
        return remoteStreams;
    }

    private RTCTrickleIceEvent parseTrickleIce(JSONObject json) throws JSONException {
        // Only an explicit completed=true yields the end-of-candidates event with no candidate; a
        // missing field or completed=false takes the candidate path, where sdpMid, sdpMLineIndex
        // and candidate are all required.
        if (json.has("completed") && json.getBoolean("completed")) {
            return new RTCTrickleIceEvent();
        } else {
            IceCandidate candidate = new IceCandidate(
                    json.getString("sdpMid"),
                    json.getInt("sdpMLineIndex"),
                    json.getString("candidate")
            );
            return new RTCTrickleIceEvent(candidate);
        }
    }

    /**
     * Each ICE server entry is kept in array order, and each of urls, username and credential
     * becomes null when absent, so an entry with only urls yields IceServer(url, null, null). An
     * empty array gives an empty list.
     */
    private List<IceServer> parseIceServers(JSONArray jsonIceServers) throws JSONException {
        List<IceServer> iceServers = new ArrayList<>();
        for (int i = 0; i < jsonIceServers.length(); i++) {
            JSONObject jsonIceServer = jsonIceServers.getJSONObject(i);

            String url = jsonIceServer.has("urls") ? jsonIceServer.getString("urls") : null;
            String username = jsonIceServer.has("username") ? jsonIceServer.getString("username") : null;
            String credential = jsonIceServer.has("credential") ? jsonIceServer.getString("credential") : null;

            iceServers.add(new IceServer(url, username, credential));
        }
        return iceServers;
    }

    private void reconnect() {
        try {
            gateway.reconnect();
        } catch (Exception e) {
            LOG.warn(String.format("Reconnection error: %s", e.getMessage()));
            // Rethrowing after logging lets the RetryExecutor see the attempt fail rather than
            // treating a swallowed error as a successful reconnect.
            throw new RuntimeException(e);
        }
    }
}

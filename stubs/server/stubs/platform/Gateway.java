/*
 * Plays the signalling gateway inside the test JVM. Each socket's Peer registers by its token, and
 * handle then routes call, ICE, update and conference messages between Peers. The shared maps are
 * read and changed only in synchronized methods or in what they call. A callee who is offline gets
 * a recorded push instead of a socket message, and the waiting call is delivered once that callee
 * registers. Destinations in FAR_END are never dialled: the gateway rings and answers them itself.
 * Every SDP it sends is built from the offer's text, not from any media stack.
 */
package stubs.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the vendor's WebSocket signalling gateway: registers devices by the token in the
 * first subprotocol, routes calls between sockets (or pushes to an offline callee and hands it the
 * call once it connects), relays the call's signalling, runs conference rooms, and plays the far
 * end of calls to destinations outside the platform (phone numbers, SIP, Conversations, dynamic
 * destinations). It carries no media: answers mirror the offer's sections.
 */
final class Gateway {

    private static final Set<String> FAR_END = new HashSet<>(Arrays.asList(
            "pstn_call", "sip_call", "conversations_call", "dynamic_destination_call"));
    private static final Map<String, String> MIRROR = new HashMap<>();
    private static final String SDP_HEAD = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";
    private static final JsonObject NORMAL = status(0, "NO_ERROR", "No error.");
    private static final JsonObject BUSY = status(3, "EC_VOICE_USER_BUSY", "User busy.");
    private static final JsonObject UNKNOWN = status(9, "EC_DESTINATION_NOT_FOUND", "No such identity on the platform.");
    private static final JsonObject UNAVAILABLE = status(10, "EC_DESTINATION_UNAVAILABLE", "The destination is offline and not registered for push.");
    private static final JsonObject NO_ANSWER = status(11, "EC_NO_ANSWER", "The destination did not answer.");
    private static final JsonObject INVALID_CALLER = status(12, "EC_INVALID_CALLER_ID", "The caller number is not one of the account's numbers.");
    private static final long RING_SECONDS = 30;

    static {
        MIRROR.put("a=sendrecv", "a=sendrecv");
        MIRROR.put("a=sendonly", "a=recvonly");
        MIRROR.put("a=recvonly", "a=sendonly");
        MIRROR.put("a=inactive", "a=inactive");
    }

    private final PlatformServer platform;
    private final Map<String, Peer> online = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, List<Peer>> rooms = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "gateway-timer");
        thread.setDaemon(true);
        return thread;
    });
    private int streamCount;

    Gateway(PlatformServer platform) {
        this.platform = platform;
    }

    Peer peer(String token) {
        return new Peer(token);
    }

    synchronized boolean online(String identity) {
        return online.containsKey(identity);
    }

    /** One device's socket, with the call or conference it is in. */
    final class Peer extends WebSocketListener {
        final String token;
        WebSocket socket;
        String identity;
        String name;
        Call call;
        String room;
        boolean muted;
        boolean subscribed;
        Map<String, String> published = new LinkedHashMap<>();
        final Map<String, String> streams = new LinkedHashMap<>();
        final Set<String> offered = new LinkedHashSet<>();

        Peer(String token) {
            this.token = token;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            register(this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                handle(this, JsonParser.parseString(text).getAsJsonObject());
            } catch (RuntimeException e) {
                System.err.println("Gateway dropped a malformed message: " + text + " (" + e + ")");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            gone(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone(this);
        }

        void send(Object... keyValues) {
            socket.send(json(keyValues).toString());
        }
    }

    /** A call leg between a platform caller and a callee identity, or the far end. */
    private static final class Call {
        final String id;
        final String correlationId;
        final Peer caller;
        final String callee;
        final List<JsonObject> pending = new ArrayList<>();
        JsonObject event;
        Peer answerer;
        boolean farEnd;
        boolean answered;

        Call(String id, String correlationId, Peer caller, String callee) {
            this.id = id;
            this.correlationId = correlationId;
            this.caller = caller;
            this.callee = callee;
        }

        Peer other(Peer peer) {
            return peer == caller ? answerer : caller;
        }
    }

    private synchronized void register(Peer peer) {
        peer.identity = platform.identity(peer.token);
        if (peer.identity == null) {
            peer.send("event", "registration_failed");
            peer.socket.close(4001, "Invalid token.");
            return;
        }
        peer.name = platform.users.get(peer.identity).get("displayName").getAsString();
        online.put(peer.identity, peer);
        peer.send("event", "registered", "identity", peer.identity, "iceServers", platform.config.get("iceServers"),
                "apiUrl", platform.host(), "logLevel", platform.config.get("logLevel"));
        for (Call call : calls.values()) {
            if (call.callee.equals(peer.identity) && call.answerer == null && !call.farEnd) {
                deliver(call, peer);
                break;
            }
        }
    }

    private synchronized void gone(Peer peer) {
        if (peer.identity == null) return;
        online.remove(peer.identity, peer);
        if (peer.call != null) end(peer.call, peer, peer.call.answered ? NORMAL : NO_ANSWER);
        if (peer.room != null) leave(peer);
    }

    private synchronized void handle(Peer from, JsonObject message) {
        if (from.identity == null) return;
        String action = string(message, "action");
        Call call = calls.get(string(message, "callId"));
        Peer other = call == null ? null : call.other(from);
        JsonObject description = message.getAsJsonObject("description");
        switch (action == null ? "" : action) {
            case "call_response":
                if (call == null || from != call.answerer) break;
                if (!"accept".equals(string(message, "status"))) {
                    end(call, from, BUSY);
                    break;
                }
                call.answered = true;
                call.caller.send("event", "call_response", "isEarlyMedia", false, "description", description);
                break;
            case "hangup":
                if (call != null) end(call, from, NORMAL);
                break;
            case "ice_candidate":
                if (call != null) trickle(call, from, message.getAsJsonObject("ice"));
                break;
            case "update_call":
                if (call != null) update(call, from, description);
                break;
            case "info":
                if (other != null) other.send("event", "info", "type", message.get("type"), "content", message.get("content"));
                break;
            case "join_conference":
                join(from, string(message, "conferenceId"), message.has("muted") && message.get("muted").getAsBoolean(), description);
                break;
            case "publish_video_conference":
                publish(from, message.getAsJsonArray("labels"), description);
                break;
            case "unpublish_video_conference":
                publish(from, new JsonArray(), null);
                break;
            case "mute_conference":
                mute(from, message.get("muted").getAsBoolean());
                break;
            case "leave_conference":
                leave(from);
                break;
            case "conference_invite":
                invite(from, string(message, "identity"), string(message, "conferenceId"));
                break;
            default:
                // Any other message with a call id and an offer starts a call, whatever its action
                // names; dtmf_info, start_video_conference and conference ICE need no reply, as
                // media stays between the devices.
                if (call == null && message.has("callId") && "offer".equals(string(description, "type"))) {
                    offer(from, action, message, description);
                }
        }
    }

    private void offer(Peer from, String action, JsonObject message, JsonObject description) {
        String destination = string(message, "destination");
        Call call = new Call(string(message, "callId"), string(message, "correlationId"), from, destination == null ? "" : destination);
        calls.put(call.id, call);
        from.call = call;
        if (FAR_END.contains(action)) {
            call.farEnd = true;
            if (action.equals("pstn_call") && !callerNumber(from, string(message, "from"))) {
                end(call, null, INVALID_CALLER);
                return;
            }
            from.send("event", "ringing");
            // Nothing is dialled for these destinations. One second later answerFarEnd replies
            // with the mirrored offer, and trickle drops the caller's candidates for such a call
            // because it has no other peer.
            timer.schedule(() -> answerFarEnd(call, description), 1, TimeUnit.SECONDS);
            return;
        }
        Peer to = online.get(call.callee);
        if (!platform.users.containsKey(call.callee)) {
            end(call, null, UNKNOWN);
            return;
        }
        if (to != null && (to.call != null || to.room != null)) {
            end(call, null, BUSY);
            return;
        }
        JsonObject recording = message.has("recording") ? message.getAsJsonObject("recording") : json("audio", false, "video", false);
        call.event = json("event", "call", "callId", call.id, "correlationId", call.correlationId,
                "caller", json("identity", from.identity, "displayName", from.name), "description", description,
                "recording", recording, "customData", message.get("customData"));
        if (to != null) {
            deliver(call, to);
        } else if (!platform.push(call.callee, strings("BrarotroRTCCall", "true", "callId", call.id,
                "correlationId", call.correlationId, "source", from.identity, "displayName", from.name,
                "hasVideo", String.valueOf(string(description, "sdp").contains("m=video")),
                "recordingOptions", recordingOptions(recording),
                "customData", message.has("customData") ? message.get("customData").toString() : null))) {
            end(call, null, UNAVAILABLE);
            return;
        }
        from.send("event", "ringing");
        timer.schedule(() -> ringTimeout(call), RING_SECONDS, TimeUnit.SECONDS);
    }

    /** A phone call shows the callee one of the caller's own numbers. */
    private boolean callerNumber(Peer caller, String number) {
        for (JsonElement own : platform.users.get(caller.identity).getAsJsonArray("numbers")) {
            if (own.getAsJsonObject().get("number").getAsString().equals(number)) return true;
        }
        return false;
    }

    private void deliver(Call call, Peer to) {
        call.answerer = to;
        to.call = call;
        to.socket.send(call.event.toString());
        for (JsonObject event : call.pending) to.socket.send(event.toString());
        call.pending.clear();
    }

    private synchronized void answerFarEnd(Call call, JsonObject offer) {
        if (calls.get(call.id) != call) return;
        call.answered = true;
        call.caller.send("event", "call_response", "isEarlyMedia", false, "description", answer(offer));
    }

    private synchronized void ringTimeout(Call call) {
        if (calls.get(call.id) == call && !call.answered) end(call, null, NO_ANSWER);
    }

    private void trickle(Call call, Peer from, JsonObject ice) {
        JsonObject event = ice.has("completed") && ice.get("completed").getAsBoolean()
                ? json("event", "trickle_ice", "completed", true)
                : json("event", "trickle_ice", "candidate", ice.get("candidate"), "sdpMid", ice.get("sdpMid"), "sdpMLineIndex", ice.get("sdpMLineIndex"));
        Peer to = call.other(from);
        if (to != null) {
            to.socket.send(event.toString());
        } else if (from == call.caller && !call.farEnd) {
            call.pending.add(event);
        }
    }

    /** An offer goes to the other party (or is answered by the far end); an answer closes it. */
    private void update(Call call, Peer from, JsonObject description) {
        Peer to = call.other(from);
        if ("offer".equals(string(description, "type"))) {
            if (call.farEnd) from.send("event", "call_response", "isEarlyMedia", false, "description", answer(description));
            else if (to != null) to.send("event", "updating_call", "description", description);
        } else if (to != null) {
            to.send("event", "call_response", "isEarlyMedia", false, "description", description);
            from.send("event", "updated_call");
        }
    }

    private void end(Call call, Peer by, JsonObject status) {
        calls.remove(call.id);
        for (Peer peer : Arrays.asList(call.caller, call.answerer)) {
            if (peer == null) continue;
            if (peer.call == call) peer.call = null;
            if (peer != by) peer.send("event", "hangup", "status", status);
        }
    }

    private void join(Peer from, String conferenceId, boolean muted, JsonObject offer) {
        List<Peer> room = rooms.computeIfAbsent(conferenceId, id -> new ArrayList<>());
        JsonArray users = new JsonArray();
        for (Peer peer : room) users.add(user(peer));
        from.room = conferenceId;
        from.muted = muted;
        from.send("event", "joined_conference", "users", users, "description", answer(offer));
        from.send("event", "joined_video_conference");
        for (Peer peer : room) peer.send("event", "user_joined", "user", user(from));
        room.add(from);
        offerStreams(from);
    }

    /**
     * The labels of sections that send are the publisher's streams now; a stream keeps its
     * room-wide key while its section and type stay. No labels unpublishes. The others get the new
     * set of streams.
     */
    private void publish(Peer from, JsonArray labels, JsonObject offer) {
        if (from.room == null) return;
        Map<String, String> keys = new LinkedHashMap<>();
        Set<String> silent = new HashSet<>();
        String mid = null;
        for (String line : offer == null ? new String[0] : string(offer, "sdp").split("\r?\n")) {
            if (line.startsWith("a=mid:")) mid = line.substring(6);
            else if (line.equals("a=inactive") || line.equals("a=recvonly")) silent.add(mid);
        }
        from.streams.clear();
        for (JsonElement label : labels) {
            if (silent.contains(string(label.getAsJsonObject(), "mid"))) continue;
            String section = string(label.getAsJsonObject(), "mid") + ":" + string(label.getAsJsonObject(), "description");
            String key = from.published.containsKey(section) ? from.published.get(section) : String.valueOf(++streamCount);
            keys.put(section, key);
            from.streams.put(key, string(label.getAsJsonObject(), "description"));
        }
        from.published = keys;
        if (offer != null) from.send("event", "published_video_conference", "description", answer(offer));
        else from.send("event", "unpublished_video_conference");
        for (Peer peer : rooms.get(from.room)) {
            if (peer != from) offerStreams(peer);
        }
    }

    /**
     * Offers the peer every stream the others publish, one video section each under the stream's
     * key; sections of streams that ended stay, inactive.
     */
    private void offerStreams(Peer peer) {
        JsonObject visible = new JsonObject();
        for (Peer other : rooms.get(peer.room)) {
            if (other == peer) continue;
            for (Map.Entry<String, String> stream : other.streams.entrySet()) {
                visible.add(stream.getKey(), json("user", other.identity, "type", stream.getValue()));
            }
        }
        if (visible.size() == 0 && !peer.subscribed) return;
        peer.offered.addAll(visible.keySet());
        StringBuilder sdp = new StringBuilder(SDP_HEAD);
        for (String key : peer.offered) {
            // The subscription offer is made up here too: one VP8 video section per stream key,
            // with no ICE credentials or fingerprint, and no media ever flows on it.
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 127.0.0.1\r\na=rtpmap:96 VP8/90000\r\na=mid:").append(key)
                    .append(visible.has(key) ? "\r\na=sendonly\r\n" : "\r\na=inactive\r\n");
        }
        peer.send("event", peer.subscribed ? "updated_video_conference" : "subscribed_video_conference",
                "streams", visible, "description", json("type", "offer", "sdp", sdp.toString()));
        peer.subscribed = true;
    }

    private void mute(Peer from, boolean muted) {
        if (from.room == null) return;
        from.muted = muted;
        for (Peer peer : rooms.get(from.room)) {
            if (peer != from) peer.send("event", muted ? "user_muted" : "user_unmuted", "identity", from.identity);
        }
    }

    private void leave(Peer from) {
        List<Peer> room = rooms.get(from.room);
        if (room == null || !room.remove(from)) return;
        boolean published = !from.streams.isEmpty();
        if (room.isEmpty()) rooms.remove(from.room);
        from.streams.clear();
        from.published.clear();
        from.offered.clear();
        from.subscribed = false;
        for (Peer peer : room) {
            peer.send("event", "user_left", "identity", from.identity);
            if (published) offerStreams(peer);
        }
        from.room = null;
    }

    /** An invite reaches the invitee by push only, with a new call id for its leg. */
    private void invite(Peer from, String identity, String conferenceId) {
        if (!platform.users.containsKey(identity)) return;
        platform.push(identity, strings("BrarotroRTCConference", "true", "callId", UUID.randomUUID().toString(),
                "conferenceId", conferenceId, "source", from.identity, "displayName", from.name));
    }

    /** An answer with the offer's sections in order, each one's direction mirrored. */
    static JsonObject answer(JsonObject offer) {
        // Unlike an answer from a WebRTC endpoint, this one keeps only the m=, group, mid, rtpmap
        // and direction lines, plus a fixed loopback c= line. It has no ICE credentials,
        // fingerprint or candidates.
        StringBuilder sdp = new StringBuilder(SDP_HEAD);
        for (String line : string(offer, "sdp").split("\r?\n")) {
            if (line.startsWith("m=")) sdp.append(line).append("\r\nc=IN IP4 127.0.0.1\r\n");
            else if (line.startsWith("a=group:") || line.startsWith("a=mid:") || line.startsWith("a=rtpmap:")) sdp.append(line).append("\r\n");
            else if (MIRROR.containsKey(line)) sdp.append(MIRROR.get(line)).append("\r\n");
        }
        return json("type", "answer", "sdp", sdp.toString());
    }

    private static String recordingOptions(JsonObject recording) {
        boolean audio = recording.has("audio") && recording.get("audio").getAsBoolean();
        boolean video = recording.has("video") && recording.get("video").getAsBoolean();
        return audio && video ? "AUDIO_VIDEO" : audio ? "AUDIO_ONLY" : video ? "VIDEO_ONLY" : null;
    }

    private static JsonObject user(Peer peer) {
        return json("identity", peer.identity, "displayName", peer.name, "muted", peer.muted);
    }

    private static JsonObject status(int id, String name, String description) {
        return json("id", id, "name", name, "description", description);
    }

    private static String string(JsonObject object, String key) {
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    /** A push's data: string pairs, the null ones left out. */
    private static Map<String, String> strings(String... keyValues) {
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) data.put(keyValues[i], keyValues[i + 1]);
        }
        return data;
    }

    /** A JSON object from key, value pairs, the null ones left out. */
    static JsonObject json(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null && keyValues[i + 1] != JsonNull.INSTANCE) {
                object.add((String) keyValues[i], PlatformServer.GSON.toJsonTree(keyValues[i + 1]));
            }
        }
        return object;
    }
}

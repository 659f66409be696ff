/*
 * Stand-in for the native WebRTC library: a peer connection with no network and no media. Offers
 * and answers are written from its transceivers, one m= section each. ICE gathers one host
 * candidate after the first local description and connects once both descriptions are set. Stats
 * are counted from the time the connection has been up and the tracks it sends and receives.
 * Callbacks run on one signaling thread shared by all stand-in peer connections, as the library
 * runs them on its own thread.
 */
package org.webrtc;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.webrtc.MediaStreamTrack.MediaType;
import org.webrtc.RtpTransceiver.RtpTransceiverDirection;

public class PeerConnection {

    /**
     * The library's enum also has NEW, the state before gathering starts.
     */
    public enum IceGatheringState {
        GATHERING,
        COMPLETE
    }

    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        CLOSED
    }

    /**
     * The library's enum also has HAVE_LOCAL_PRANSWER, HAVE_REMOTE_PRANSWER and CLOSED.
     */
    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_REMOTE_OFFER
    }

    public enum ContinualGatheringPolicy {
        GATHER_ONCE
    }

    public enum SdpSemantics {
        UNIFIED_PLAN
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        private IceServer(String url, String username, String password) {
            this.urls = Collections.singletonList(url);
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;
            private String username = "";
            private String password = "";

            private Builder(String url) {
                this.url = url;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(url, username, password);
            }
        }
    }

    /**
     * The stand-in reads none of the settings: it has no network to configure.
     */
    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public boolean disableIpv6;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /**
     * An m= section of a session description.
     */
    private static final class Section {
        final MediaType mediaType;
        final String mid;
        final RtpTransceiverDirection direction;

        Section(MediaType mediaType, String mid, RtpTransceiverDirection direction) {
            this.mediaType = mediaType;
            this.mid = mid;
            this.direction = direction;
        }
    }

    private static final String CRLF = "\r\n";

    private static final ExecutorService signalingThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger serials = new AtomicInteger();
    private static final AtomicBoolean failNextIceConnection = new AtomicBoolean();

    private final Observer observer;
    private final int serial = serials.incrementAndGet();
    private final boolean failIceConnection = failNextIceConnection.getAndSet(false);
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    /**
     * The transceivers that have a mid, in the order of their m= sections.
     */
    private final List<RtpTransceiver> sections = new ArrayList<>();
    /**
     * Seconds of media sent ([0]) and received ([1]) by each transceiver while connected.
     */
    private final Map<RtpTransceiver, double[]> mediaSeconds = new HashMap<>();
    private List<Section> localSections;
    private List<Section> remoteSections;
    private SessionDescription.Type remoteType;
    private int nextMid;
    private int sdpVersion;
    private boolean gatheringStarted;
    private boolean iceStarted;
    private boolean streamAdded;
    private volatile boolean closed;
    private volatile IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private boolean connected;
    private long lastSampleNanos;
    private long closedNanos;
    private int samples;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * Test hook: the next peer connection created reports FAILED where it would reach CONNECTED.
     * Connections that already exist, such as one an earlier test left negotiating, keep theirs.
     */
    public static void failNextIceConnection() {
        failNextIceConnection.set(true);
    }

    public RtpSender addTrack(MediaStreamTrack track) {
        RtpTransceiver transceiver = new RtpTransceiver(mediaType(track), track, RtpTransceiverDirection.SEND_RECV);
        synchronized (this) {
            // No onRenegotiationNeeded follows this, addTransceiver or removeTrack; the library
            // fires it after each such change.
            transceivers.add(transceiver);
        }
        return transceiver.getSender();
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack track) {
        return addTransceiver(track, new RtpTransceiver.RtpTransceiverInit(RtpTransceiverDirection.SEND_RECV));
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(mediaType(track), track, init.direction);
        synchronized (this) {
            transceivers.add(transceiver);
        }
        return transceiver;
    }

    public synchronized List<RtpTransceiver> getTransceivers() {
        return new ArrayList<>(transceivers);
    }

    public synchronized List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (RtpTransceiver transceiver : transceivers) {
            senders.add(transceiver.getSender());
        }
        return senders;
    }

    /**
     * Clears the sender's track and drops sending from its transceiver's direction.
     */
    public synchronized boolean removeTrack(RtpSender sender) {
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.getSender() == sender) {
                sender.setTrack(null, false);
                RtpTransceiverDirection direction = transceiver.getDirection();
                transceiver.setDirection(direction(false, receives(direction)));
                return true;
            }
        }
        return false;
    }

    /**
     * Gives each transceiver without a mid the next free one before the offer is handed over.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        StringBuilder sdp = new StringBuilder();
        synchronized (this) {
            // Returns with no callback once closed, where the library reports onCreateFailure;
            // createAnswer, setLocalDescription and setRemoteDescription likewise return silently,
            // where the library calls onCreateFailure or onSetFailure.
            if (closed) {
                return;
            }
            for (RtpTransceiver transceiver : transceivers) {
                if (transceiver.getMid() == null && !transceiver.isStopped()) {
                    transceiver.setMid(freeMid());
                    sections.add(transceiver);
                }
            }
            appendHeader(sdp, sections);
            for (RtpTransceiver transceiver : sections) {
                // A stopped transceiver keeps port 9 and gets a=inactive; the library rejects its
                // section with port 0.
                appendSection(sdp, transceiver, transceiver.isStopped() ? RtpTransceiverDirection.INACTIVE : transceiver.getDirection());
            }
        }
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdp.toString());
        post(() -> sdpObserver.onCreateSuccess(offer));
    }

    /**
     * Mirrors the m= sections of the remote offer. Each section sends if the remote side receives
     * and the transceiver sends a track, and receives if the remote side sends and the transceiver
     * receives.
     */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        StringBuilder sdp = new StringBuilder();
        synchronized (this) {
            if (closed) {
                return;
            }
            if (remoteType != SessionDescription.Type.OFFER) {
                post(() -> sdpObserver.onCreateFailure("CreateAnswer called without a remote offer"));
                return;
            }
            List<RtpTransceiver> answered = new ArrayList<>();
            for (Section remote : remoteSections) {
                answered.add(transceiverFor(remote.mid));
            }
            appendHeader(sdp, answered);
            for (int i = 0; i < answered.size(); i++) {
                RtpTransceiver transceiver = answered.get(i);
                RtpTransceiverDirection remote = remoteSections.get(i).direction;
                boolean send = receives(remote) && sends(transceiver.getDirection()) && transceiver.getSender().track() != null;
                boolean receive = sends(remote) && receives(transceiver.getDirection());
                appendSection(sdp, transceiver, direction(send, receive));
            }
        }
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString());
        post(() -> sdpObserver.onCreateSuccess(answer));
    }

    /**
     * After the first local description, gathers one host candidate once the observer's
     * onSetSuccess has run.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        boolean gather;
        String mid;
        synchronized (this) {
            if (closed) {
                return;
            }
            // Any text parses leniently, with unknown lines skipped; the library fails a
            // description it cannot parse through onSetFailure.
            localSections = parse(sdp.description);
            gather = !gatheringStarted;
            gatheringStarted = true;
            mid = localSections.isEmpty() ? "0" : localSections.get(0).mid;
        }
        // The state follows from sdp.type alone, with no check against the current state; the
        // library rejects through onSetFailure a description that does not fit it, such as a local
        // answer while stable.
        SignalingState state = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
        post(() -> {
            observer.onSignalingChange(state);
            sdpObserver.onSetSuccess();
        });
        if (gather) {
            post(() -> {
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                observer.onIceCandidate(new IceCandidate(mid, 0,
                        "candidate:1 1 udp 2122260223 127.0.0.1 " + (50000 + serial) + " typ host generation 0"));
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            });
        }
        connectWhenNegotiated();
    }

    /**
     * An m= section with a new mid takes a transceiver of its kind that has no mid yet, or else a
     * new receive-only one. Reports onTrack for those, and onAddStream after the first remote
     * description.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        List<RtpTransceiver> added = new ArrayList<>();
        MediaStream stream = null;
        synchronized (this) {
            if (closed) {
                return;
            }
            remoteSections = parse(sdp.description);
            remoteType = sdp.type;
            for (Section remote : remoteSections) {
                if (transceiverFor(remote.mid) == null) {
                    RtpTransceiver transceiver = transceiverWithoutMid(remote.mediaType);
                    if (transceiver == null) {
                        transceiver = new RtpTransceiver(remote.mediaType, null, RtpTransceiverDirection.RECV_ONLY);
                        transceivers.add(transceiver);
                    }
                    transceiver.setMid(remote.mid);
                    sections.add(transceiver);
                    added.add(transceiver);
                }
            }
            if (!streamAdded) {
                streamAdded = true;
                stream = remoteStream();
            }
        }
        SignalingState state = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE;
        post(() -> {
            observer.onSignalingChange(state);
            sdpObserver.onSetSuccess();
        });
        for (RtpTransceiver transceiver : added) {
            post(() -> {
                observer.onTrack(transceiver);
                // Passes no streams; the library passes those named by the remote section's a=msid
                // lines.
                observer.onAddTrack(transceiver.getReceiver(), new MediaStream[0]);
            });
        }
        if (stream != null) {
            MediaStream addedStream = stream;
            post(() -> observer.onAddStream(addedStream));
        }
        connectWhenNegotiated();
    }

    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        // The candidate string is not parsed; the library returns false for one it cannot parse.
        return !closed && candidate != null && remoteSections != null;
    }

    public IceConnectionState iceConnectionState() {
        return iceConnectionState;
    }

    /**
     * Always calls back once, also after close(); the counters stop growing when the connection
     * closes.
     */
    public void getStats(RTCStatsCollectorCallback callback) {
        signalingThread.execute(() -> callback.onStatsDelivered(sampleStats()));
    }

    /**
     * Idempotent. Callbacks still pending for this connection are dropped, and later calls that
     * negotiate are ignored.
     */
    public synchronized void close() {
        if (!closed) {
            closed = true;
            closedNanos = System.nanoTime();
            iceConnectionState = IceConnectionState.CLOSED;
        }
    }

    private void post(Runnable callback) {
        signalingThread.execute(() -> {
            if (!closed) {
                callback.run();
            }
        });
    }

    private void connectWhenNegotiated() {
        synchronized (this) {
            if (iceStarted || localSections == null || remoteSections == null) {
                return;
            }
            iceStarted = true;
        }
        IceConnectionState result = failIceConnection ? IceConnectionState.FAILED : IceConnectionState.CONNECTED;
        post(() -> changeIceConnectionState(IceConnectionState.CHECKING));
        post(() -> changeIceConnectionState(result));
    }

    private void changeIceConnectionState(IceConnectionState state) {
        synchronized (this) {
            if (closed) {
                return;
            }
            iceConnectionState = state;
            if (state == IceConnectionState.CONNECTED) {
                connected = true;
                lastSampleNanos = System.nanoTime();
            }
        }
        observer.onIceConnectionChange(state);
    }

    private static MediaType mediaType(MediaStreamTrack track) {
        return MediaStreamTrack.AUDIO_TRACK_KIND.equals(track.kind()) ? MediaType.MEDIA_TYPE_AUDIO : MediaType.MEDIA_TYPE_VIDEO;
    }

    private static boolean sends(RtpTransceiverDirection direction) {
        return direction == RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiverDirection.SEND_ONLY;
    }

    private static boolean receives(RtpTransceiverDirection direction) {
        return direction == RtpTransceiverDirection.SEND_RECV || direction == RtpTransceiverDirection.RECV_ONLY;
    }

    private static RtpTransceiverDirection direction(boolean send, boolean receive) {
        if (send) {
            return receive ? RtpTransceiverDirection.SEND_RECV : RtpTransceiverDirection.SEND_ONLY;
        }
        return receive ? RtpTransceiverDirection.RECV_ONLY : RtpTransceiverDirection.INACTIVE;
    }

    private static String attribute(RtpTransceiverDirection direction) {
        switch (direction) {
            case SEND_RECV:
                return "sendrecv";
            case SEND_ONLY:
                return "sendonly";
            case RECV_ONLY:
                return "recvonly";
            default:
                return "inactive";
        }
    }

    /**
     * Reads the audio and video m= sections: kind, a=mid (the section index when missing) and the
     * direction attribute (sendrecv when missing).
     */
    private static List<Section> parse(String sdp) {
        List<Section> result = new ArrayList<>();
        List<String> lines = new ArrayList<>(Arrays.asList(sdp.split("\r?\n")));
        lines.add("m=");
        MediaType mediaType = null;
        String mid = null;
        RtpTransceiverDirection direction = null;
        for (String line : lines) {
            if (line.startsWith("m=")) {
                if (mediaType != null) {
                    result.add(new Section(mediaType, mid != null ? mid : String.valueOf(result.size()), direction));
                }
                mediaType = line.startsWith("m=audio") ? MediaType.MEDIA_TYPE_AUDIO
                        : line.startsWith("m=video") ? MediaType.MEDIA_TYPE_VIDEO : null;
                mid = null;
                direction = RtpTransceiverDirection.SEND_RECV;
            } else if (line.startsWith("a=mid:")) {
                mid = line.substring("a=mid:".length()).trim();
            } else if (line.startsWith("a=")) {
                for (RtpTransceiverDirection value : RtpTransceiverDirection.values()) {
                    if (line.trim().equals("a=" + attribute(value))) {
                        direction = value;
                    }
                }
            }
        }
        return result;
    }

    private RtpTransceiver transceiverFor(String mid) {
        for (RtpTransceiver transceiver : transceivers) {
            if (mid.equals(transceiver.getMid())) {
                return transceiver;
            }
        }
        return null;
    }

    private RtpTransceiver transceiverWithoutMid(MediaType mediaType) {
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.getMid() == null && !transceiver.isStopped() && transceiver.getMediaType() == mediaType) {
                return transceiver;
            }
        }
        return null;
    }

    private String freeMid() {
        String mid;
        do {
            mid = String.valueOf(nextMid++);
        } while (transceiverFor(mid) != null);
        return mid;
    }

    private Section section(List<Section> sections, String mid) {
        if (sections != null) {
            for (Section section : sections) {
                if (section.mid.equals(mid)) {
                    return section;
                }
            }
        }
        return null;
    }

    /**
     * The receivers' audio tracks, and their video tracks where the remote side sends video.
     */
    private MediaStream remoteStream() {
        MediaStream stream = new MediaStream();
        for (Section remote : remoteSections) {
            MediaStreamTrack track = transceiverFor(remote.mid).getReceiver().track();
            if (track instanceof AudioTrack) {
                stream.audioTracks.add((AudioTrack) track);
            } else if (sends(remote.direction)) {
                stream.videoTracks.add((VideoTrack) track);
            }
        }
        return stream;
    }

    private long ssrc(RtpTransceiver transceiver) {
        // Derived from the serial and the section index, for example serial 2 and the second
        // section give 20000 + 10 + 1000 = 21010; the library picks random SSRCs.
        return 10000L * serial + 10L * sections.indexOf(transceiver) + 1000L;
    }

    private void appendHeader(StringBuilder sdp, List<RtpTransceiver> bundled) {
        sdp.append("v=0").append(CRLF)
                .append("o=- ").append(1000L + serial).append(' ').append(++sdpVersion).append(" IN IP4 127.0.0.1").append(CRLF)
                .append("s=-").append(CRLF)
                .append("t=0 0").append(CRLF)
                .append("a=group:BUNDLE");
        for (RtpTransceiver transceiver : bundled) {
            sdp.append(' ').append(transceiver.getMid());
        }
        sdp.append(CRLF);
    }

    /**
     * Writes the section of a transceiver. A sending video section has an RTX (FID) SSRC pair, as
     * the library writes it.
     */
    private void appendSection(StringBuilder sdp, RtpTransceiver transceiver, RtpTransceiverDirection direction) {
        boolean audio = transceiver.getMediaType() == MediaType.MEDIA_TYPE_AUDIO;
        int payloadType = audio ? 111 : 96;
        // One codec and no a=ice-ufrag, a=ice-pwd, a=fingerprint or a=setup lines are written; the
        // library lists every codec it supports and these transport attributes.
        sdp.append(audio ? "m=audio" : "m=video").append(" 9 UDP/TLS/RTP/SAVPF ").append(payloadType).append(CRLF)
                .append("c=IN IP4 0.0.0.0").append(CRLF)
                .append("a=mid:").append(transceiver.getMid()).append(CRLF)
                .append("a=").append(attribute(direction)).append(CRLF)
                .append("a=rtcp-mux").append(CRLF)
                .append("a=rtpmap:").append(payloadType).append(audio ? " opus/48000/2" : " VP8/90000").append(CRLF);
        MediaStreamTrack track = transceiver.getSender().track();
        if (sends(direction) && track != null) {
            long ssrc = ssrc(transceiver);
            String cname = "cname:standin" + serial;
            sdp.append("a=msid:stream").append(serial).append(' ').append(track.id).append(CRLF);
            if (audio) {
                sdp.append("a=ssrc:").append(ssrc).append(' ').append(cname).append(CRLF);
            } else {
                sdp.append("a=ssrc-group:FID ").append(ssrc).append(' ').append(ssrc + 1).append(CRLF)
                        .append("a=ssrc:").append(ssrc).append(' ').append(cname).append(CRLF)
                        .append("a=ssrc:").append(ssrc + 1).append(' ').append(cname).append(CRLF);
            }
        }
    }

    /**
     * Adds the time since the last sample to each negotiated stream that flows, then reports the
     * counters: audio as 50 packets of 80 bytes a second, video as 100 packets of 1000 bytes, 1 %
     * of received packets lost.
     */
    private synchronized RTCStatsReport sampleStats() {
        long now = closed ? closedNanos : System.nanoTime();
        double elapsed = connected ? Math.max(0, now - lastSampleNanos) / 1e9 : 0;
        lastSampleNanos = Math.max(lastSampleNanos, now);
        long timestampUs = System.currentTimeMillis() * 1000;
        int sample = ++samples;
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        long bytesSent = 0;
        long bytesReceived = 0;
        for (RtpTransceiver transceiver : sections) {
            Section local = section(localSections, transceiver.getMid());
            Section remote = section(remoteSections, transceiver.getMid());
            double[] seconds = mediaSeconds.computeIfAbsent(transceiver, key -> new double[2]);
            if (local != null && remote != null) {
                if (sends(local.direction) && receives(remote.direction) && transceiver.getSender().track() != null) {
                    seconds[0] += elapsed;
                }
                if (receives(local.direction) && sends(remote.direction)) {
                    seconds[1] += elapsed;
                }
            }
            boolean audio = transceiver.getMediaType() == MediaType.MEDIA_TYPE_AUDIO;
            String kind = audio ? MediaStreamTrack.AUDIO_TRACK_KIND : MediaStreamTrack.VIDEO_TRACK_KIND;
            String codecId = audio ? "CO111" : "CO96";
            int packetRate = audio ? 50 : 100;
            int packetSize = audio ? 80 : 1000;
            if (seconds[0] > 0) {
                long packets = (long) (seconds[0] * packetRate);
                bytesSent += packets * packetSize;
                Map<String, Object> members = new LinkedHashMap<>();
                members.put("ssrc", ssrc(transceiver));
                members.put("kind", kind);
                members.put("mediaType", kind);
                members.put("packetsSent", packets);
                members.put("bytesSent", BigInteger.valueOf(packets * packetSize));
                members.put("codecId", codecId);
                stats.put("OT" + transceiver.getMid(), new RTCStats(timestampUs, "outbound-rtp", "OT" + transceiver.getMid(), members));
                addCodec(stats, timestampUs, audio);
            }
            if (seconds[1] > 0) {
                long packets = (long) (seconds[1] * packetRate);
                long emitted = (long) (seconds[1] * (audio ? 48000 : 30));
                bytesReceived += packets * packetSize;
                Map<String, Object> members = new LinkedHashMap<>();
                members.put("kind", kind);
                members.put("mediaType", kind);
                members.put("packetsReceived", packets);
                members.put("packetsLost", (int) (packets / 100));
                members.put("bytesReceived", BigInteger.valueOf(packets * packetSize));
                members.put("jitter", (audio ? 0.002 : 0.004) + 0.0005 * (sample % 4));
                members.put("jitterBufferDelay", emitted * 0.04);
                members.put("jitterBufferEmittedCount", BigInteger.valueOf(emitted));
                members.put("codecId", codecId);
                stats.put("IT" + transceiver.getMid(), new RTCStats(timestampUs, "inbound-rtp", "IT" + transceiver.getMid(), members));
                addCodec(stats, timestampUs, audio);
            }
        }
        if (connected) {
            Map<String, Object> members = new LinkedHashMap<>();
            members.put("state", "succeeded");
            members.put("nominated", true);
            members.put("currentRoundTripTime", 0.02 + 0.001 * (sample % 10));
            members.put("bytesSent", BigInteger.valueOf(bytesSent));
            members.put("bytesReceived", BigInteger.valueOf(bytesReceived));
            stats.put("CP" + serial, new RTCStats(timestampUs, "candidate-pair", "CP" + serial, members));
        }
        // Only outbound-rtp, inbound-rtp, codec and candidate-pair entries appear; the library's
        // report also holds transport, candidate and peer-connection stats, among others.
        return new RTCStatsReport(timestampUs, stats);
    }

    private static void addCodec(Map<String, RTCStats> stats, long timestampUs, boolean audio) {
        Map<String, Object> members = new LinkedHashMap<>();
        members.put("payloadType", audio ? 111L : 96L);
        members.put("mimeType", audio ? "audio/opus" : "video/VP8");
        members.put("clockRate", audio ? 48000L : 90000L);
        if (audio) {
            members.put("channels", 2L);
        }
        String id = audio ? "CO111" : "CO96";
        stats.put(id, new RTCStats(timestampUs, "codec", id, members));
    }
}

/*
 * Fills one CallStats from a WebRTC stats report in two passes. The first pass maps codec entry
 * ids to their mime types. The second pass reads the nominated, succeeded candidate pair for
 * transport totals, then adds each outbound and inbound rtp entry to the audio or video part that
 * its kind selects. Rtp counters are added onto what the part already holds, so streams of one
 * kind sum together and a CallStats should be populated only once.
 */
package com.brarotro.webrtc.sdk.impl.call.stats;

import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.call.stats.MediaStats;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.webrtc.RTCStats;

/**
 * Fills a CallStats from the standard WebRTC stats entries. Counters are cumulative, as WebRTC
 * reports them; times given in seconds are stored in milliseconds. Numbers are read through
 * Number, since the entries hold Long, Integer, Double or BigInteger values.
 */
public final class StatsPopulator {

    private StatsPopulator() {
    }

    public static void populate(CallStats callStats, Collection<RTCStats> reports) {
        // Codec entries are referenced by id from the rtp entries, so they are collected first.
        Map<String, String> codecs = new HashMap<>();
        // Keys are the codec entry ids that rtp entries name in codecId; a codec entry without
        // mimeType maps to null.
        for (RTCStats report : reports) {
            if ("codec".equals(report.getType())) {
                codecs.put(report.getId(), (String) report.getMembers().get("mimeType"));
            }
        }

        for (RTCStats report : reports) {
            Map<String, Object> members = report.getMembers();
            // Every other entry type, codec included, falls through to the default and is skipped
            // in this pass.
            switch (report.getType()) {
                case "candidate-pair":
                    // Only the pair in use counts: nominated and succeeded.
                    if (Boolean.TRUE.equals(members.get("nominated")) && "succeeded".equals(members.get("state"))) {
                        // The timestamp is in microseconds, so dividing by 1000 gives
                        // milliseconds: 1,500,000 becomes 1500.
                        callStats.setTimestamp((long) (report.getTimestampUs() / 1000));
                        // The round-trip time is given in seconds, so 0.25 becomes 250 ms; the int
                        // cast drops any fraction.
                        callStats.setCurrentRoundTripTime((int) millis(members.get("currentRoundTripTime")));
                        callStats.setBytesSent(number(members.get("bytesSent")).longValue());
                        callStats.setBytesReceived(number(members.get("bytesReceived")).longValue());
                    }
                    break;
                case "outbound-rtp":
                    // This adds rather than sets, so two outbound video streams leave their sum in
                    // the video part.
                    MediaStats sent = mediaStats(callStats, members);
                    // The part is null for a video entry when the stats have no video part; the
                    // entry is then skipped entirely.
                    if (sent != null) {
                        sent.getLocal().setPacketsSent(sent.getLocal().getPacketsSent() + number(members.get("packetsSent")).longValue());
                        sent.getLocal().setBytesSent(sent.getLocal().getBytesSent() + number(members.get("bytesSent")).longValue());
                        setCodec(sent, codecs.get(members.get("codecId")));
                    }
                    break;
                case "inbound-rtp":
                    MediaStats received = mediaStats(callStats, members);
                    if (received != null) {
                        received.getRemote().setPacketsReceived(received.getRemote().getPacketsReceived() + number(members.get("packetsReceived")).longValue());
                        // Packet loss is read as an int, unlike the long packet and byte counters
                        // around it.
                        received.getRemote().setPacketsLost(received.getRemote().getPacketsLost() + number(members.get("packetsLost")).intValue());
                        received.getRemote().setBytesReceived(received.getRemote().getBytesReceived() + number(members.get("bytesReceived")).longValue());
                        // Jitter is set, not added, so with several inbound streams of one kind
                        // the last entry read wins.
                        received.getRemote().setJitter((int) millis(members.get("jitter")));
                        // The buffer delay is a running total in seconds; it is converted before
                        // the cast, so 1.5 s adds 1500 rather than 1.
                        received.getRemote().setJitterBufferDelay(received.getRemote().getJitterBufferDelay() + (long) millis(members.get("jitterBufferDelay")));
                        received.getRemote().setJitterBufferEmittedCount(received.getRemote().getJitterBufferEmittedCount() + number(members.get("jitterBufferEmittedCount")).longValue());
                        // An unknown codecId gives a null mime type, which setCodec ignores, so
                        // any codec set earlier is kept.
                        setCodec(received, codecs.get(members.get("codecId")));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The audio or video part an rtp entry belongs to; null for video when the stats have none.
     */
    private static MediaStats mediaStats(CallStats callStats, Map<String, Object> members) {
        // The lookup falls back to mediaType only when the entry has no kind key. Anything other
        // than "video", including null, selects audio.
        Object kind = members.containsKey("kind") ? members.get("kind") : members.get("mediaType");
        return "video".equals(kind) ? callStats.getVideo() : callStats.getAudio();
    }

    /**
     * Keeps the part after the media type: "audio/opus" gives "opus".
     */
    private static void setCodec(MediaStats mediaStats, String mimeType) {
        if (mimeType != null) {
            // With no slash, indexOf returns -1 and the whole string is kept.
            mediaStats.setCodec(mimeType.substring(mimeType.indexOf('/') + 1));
        }
    }

    /**
     * Returns a double; callers cast the result, which truncates the fraction.
     */
    private static double millis(Object seconds) {
        return number(seconds).doubleValue() * 1000;
    }

    /**
     * A missing or non-numeric value reads as 0.
     */
    private static Number number(Object value) {
        // The 0 is boxed as an Integer, so callers can use longValue, intValue or doubleValue
        // alike.
        return value instanceof Number ? (Number) value : 0;
    }
}

/*
 * Defines a fixed set of call, connection and DTMF error codes as shared static instances with ids
 * 0 to 8. A public constructor allows further codes. The id, name and description are read through
 * getters, and no field can change after construction.
 */
package com.brarotro.webrtc.sdk.api;

/**
 * An immutable error description: numeric id, constant name and human-readable description. The
 * name of each constant below equals the constant's own name.
 */
public class ErrorCode {

    /**
     * Ids run from 0 upward in declaration order; NO_ERROR, with id 0, is the code LeftEvent uses
     * for a normal leave.
     */
    public static final ErrorCode NO_ERROR = new ErrorCode(0, "NO_ERROR", "No error.");
    public static final ErrorCode EC_CALL_TERMINATED = new ErrorCode(1, "EC_CALL_TERMINATED", "Call terminated.");
    public static final ErrorCode EC_CONNECTION_ERROR = new ErrorCode(2, "EC_CONNECTION_ERROR", "Connection error.");
    public static final ErrorCode EC_VOICE_USER_BUSY = new ErrorCode(3, "EC_VOICE_USER_BUSY", "User busy.");
    public static final ErrorCode EC_WEBRTC_ERROR = new ErrorCode(4, "EC_WEBRTC_ERROR", "WebRTC error.");
    public static final ErrorCode INVALID_DTMF_TONE = new ErrorCode(5, "INVALID_DTMF_TONE", "Invalid DTMF tone.");
    public static final ErrorCode DTMF_UNAVAILABLE = new ErrorCode(6, "DTMF_UNAVAILABLE", "DTMF is unavailable.");
    public static final ErrorCode NO_PEER_CONNECTION = new ErrorCode(7, "NO_PEER_CONNECTION", "No peer connection.");
    public static final ErrorCode INVALID_DTMF_CONFIG_NO_AUDIO_TRACK = new ErrorCode(8, "INVALID_DTMF_CONFIG_NO_AUDIO_TRACK", "No audio track to send DTMF on.");

    private final int id;
    private final String name;
    private final String description;

    /**
     * Public, so codes outside this list can be created. Nothing checks that an id or name differs
     * from the constants above, and equals is not overridden, so two instances compare equal only
     * by reference.
     */
    public ErrorCode(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

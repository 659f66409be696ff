/*
 * Maps each kind of outgoing call to its wire action string. The string is fixed per constant and
 * returned by getName.
 */
package com.brarotro.webrtc.sdk.impl.call;

/**
 * Kind of an outgoing call; its name is the "action" of the offer sent to the gateway.
 */
public enum Action {
    CALL("call"),
    VIDEO_CALL("video_call"),
    CONVERSATIONS_CALL("conversations_call"),
    DYNAMIC_DESTINATION_CALL("dynamic_destination_call"),
    PSTN_CALL("pstn_call"),
    SIP_CALL("sip_call");

    /**
     * This differs from the constant's name(): getName returns this lower-case text, for example
     * VIDEO_CALL gives "video_call".
     */
    private final String name;

    Action(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

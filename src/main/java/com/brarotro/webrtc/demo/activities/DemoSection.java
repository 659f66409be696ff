/*
 * Gives each demo section a fixed code, returned by getCode, from WEBRTC at 0 to CALL_LOG at 5.
 */
package com.brarotro.webrtc.demo.activities;

public enum DemoSection {
    WEBRTC(0),
    PSTN(1),
    CONVERSATIONS(2),
    CONFERENCE(3),
    SIP(4),
    CALL_LOG(5);

    private final int code;

    DemoSection(int value) { this.code = value; }

    public int getCode() {
        return this.code;
    }
};

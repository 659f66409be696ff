/*
 * Stand-in for the native WebRTC library: log severities. The stand-in writes no native log.
 */
package org.webrtc;

public class Logging {

    public enum Severity {
        LS_ERROR
    }

    private Logging() {
    }
}

/*
 * Stand-in for the native WebRTC library: a receiver of native log messages. The stand-in has
 * none to send.
 */
package org.webrtc;

public interface Loggable {

    void onLogMessage(String message, Logging.Severity severity, String tag);
}

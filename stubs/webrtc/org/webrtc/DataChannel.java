/*
 * Stand-in for the native WebRTC library: data channels. The stand-in opens none.
 */
package org.webrtc;

public class DataChannel {

    private DataChannel() {
    }
}

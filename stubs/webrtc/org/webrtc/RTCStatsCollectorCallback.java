/*
 * Stand-in for the native WebRTC library: receives the report of PeerConnection.getStats.
 */
package org.webrtc;

public interface RTCStatsCollectorCallback {

    void onStatsDelivered(RTCStatsReport report);
}

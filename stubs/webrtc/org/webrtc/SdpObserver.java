/*
 * Stand-in for the native WebRTC library: results of creating and setting session descriptions.
 * The stand-in peer connection calls it on its own signaling thread.
 */
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}

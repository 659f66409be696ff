/*
 * Stand-in for the native WebRTC library: an audio source that records nothing.
 */
package org.webrtc;

public class AudioSource {

    AudioSource() {
    }
}

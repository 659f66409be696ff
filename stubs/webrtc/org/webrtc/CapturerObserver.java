/*
 * Stand-in for the native WebRTC library: the capturer-to-source link. The stand-in capturers
 * produce no frames, so it declares nothing.
 */
package org.webrtc;

public interface CapturerObserver {
}

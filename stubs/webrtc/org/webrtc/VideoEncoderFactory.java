/*
 * Stand-in for the native WebRTC library: the stand-in encodes nothing, so it declares nothing.
 */
package org.webrtc;

public interface VideoEncoderFactory {
}

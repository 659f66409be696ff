/*
 * Stand-in for the native WebRTC library: the stand-in decodes nothing, so it declares nothing.
 */
package org.webrtc;

public interface VideoDecoderFactory {
}

/*
 * Stand-in for the native WebRTC library: a receiver of video frames. The stand-in produces no
 * frames, so it declares nothing.
 */
package org.webrtc;

public interface VideoSink {
}

/*
 * Stand-in for the native WebRTC library: a camera capturer.
 */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    /**
     * Camera events; the stand-in camera has none to report.
     */
    interface CameraEventsHandler {
    }
}

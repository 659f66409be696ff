/*
 * Stand-in for the native WebRTC library: a camera capturer that opens no camera and produces no
 * frames.
 */
package org.webrtc;

class Camera1Capturer implements CameraVideoCapturer {

    @Override
    public boolean isScreencast() {
        return false;
    }
}

/*
 * Stand-in for the native WebRTC library: the capturer interface of the camera and screen
 * stand-ins, which open no device and produce no frames.
 */
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {

    /**
     * The real interface declares these methods abstract; here they are empty defaults.
     */
    default void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
    }

    default void startCapture(int width, int height, int framerate) {
    }

    default void stopCapture() throws InterruptedException {
    }

    default void dispose() {
    }

    boolean isScreencast();
}

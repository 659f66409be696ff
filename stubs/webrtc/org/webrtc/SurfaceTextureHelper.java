/*
 * Stand-in for the native WebRTC library: the capture texture helper. It starts no thread and
 * holds no texture.
 */
package org.webrtc;

public class SurfaceTextureHelper {

    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }
}

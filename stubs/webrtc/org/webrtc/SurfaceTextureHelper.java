/*
 * Stand-in for the native WebRTC library: the capture texture helper. Like the real one it runs
 * a thread of the given name until it is disposed; it holds no texture.
 */
package org.webrtc;

import android.os.HandlerThread;

public class SurfaceTextureHelper {

    private final HandlerThread thread;

    private SurfaceTextureHelper(String threadName) {
        thread = new HandlerThread(threadName);
        thread.start();
    }

    /**
     * This stub ignores the shared EGL context.
     */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    public void dispose() {
        thread.quit();
    }
}

/*
 * Stand-in for the native WebRTC library: an EGL base with a context object and no EGL display.
 */
package org.webrtc;

public interface EglBase {

    /**
     * A shared EGL context; the stand-in one wraps nothing.
     */
    interface Context {
    }

    int[] CONFIG_PLAIN = new int[0];

    /**
     * Ignores configAttributes; the library chooses its EGL config from them.
     */
    static EglBase createEgl14(int[] configAttributes) {
        Context context = new Context() {
        };
        return () -> context;
    }

    static EglBase createEgl10(int[] configAttributes) {
        return createEgl14(configAttributes);
    }

    Context getEglBaseContext();
}

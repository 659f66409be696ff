/*
 * Stand-in for the native WebRTC library: holds the application context handed to
 * PeerConnectionFactory.initialize.
 */
package org.webrtc;

import android.content.Context;

public class ContextUtils {

    private static Context applicationContext;

    private ContextUtils() {
    }

    /**
     * Accepts null; the library throws IllegalArgumentException for null.
     */
    static void initialize(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}

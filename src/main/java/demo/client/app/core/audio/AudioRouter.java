/*
 * Provides a process-wide singleton that drives the system vibrator while something rings.
 * getInstance keeps only the application context. The synchronized start and stop share the
 * vibrating flag, so a repeated start does not restart the pattern and a stop when idle does not
 * call cancel.
 */
package demo.client.app.core.audio;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates while an incoming call or conference invite rings. start() repeats the pattern until
 * stop(); both may be called again without effect.
 */
public class AudioRouter {

    /**
     * Vibrator pattern: wait 0 ms, vibrate 1000 ms, pause 1000 ms.
     */
    private static final long[] RING_PATTERN = {0, 1000, 1000};

    private static AudioRouter instance;

    private final Vibrator vibrator;
    private boolean vibrating;

    private AudioRouter(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized AudioRouter getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the static instance never holds on to an
            // activity.
            instance = new AudioRouter(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void start() {
        // With no vibrator, start returns without setting the flag, so a later stop stays a no-op.
        if (vibrating || vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // Index 0 repeats the whole pattern: one second on, one second off.
        vibrator.vibrate(RING_PATTERN, 0);
        vibrating = true;
    }

    public synchronized void stop() {
        if (!vibrating) {
            return;
        }
        vibrator.cancel();
        vibrating = false;
    }
}

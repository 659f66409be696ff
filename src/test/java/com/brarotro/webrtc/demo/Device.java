/*
 * Static helpers for Robolectric UI tests. await polls a condition while draining the main looper.
 * threads counts live threads by name. snackbar reads the visible snackbar's text after idling the
 * looper.
 */
package com.brarotro.webrtc.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** What the tests wait for and read as a user of the device would. */
public final class Device {

    private Device() {
    }

    /**
     * Runs the main looper, then tests the condition, until it holds (10 s at most): network answers
     * and the SDK's threads reach the screens there.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Sleeping 20 ms between rounds gives background threads time to post to the main looper
        // before the next idle.
        for (long end = System.currentTimeMillis() + 10_000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that first holds on the
            // last round still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
        }
    }

    /** The live threads of the given name, such as the ones capture runs on. */
    public static long threads(String name) {
        // This is a snapshot of live threads from Thread.getAllStackTraces; the count can change
        // right after it is taken.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals(name)).count();
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        // Idling first runs pending main-thread work, so a snackbar that was just posted is
        // already in the view tree.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}

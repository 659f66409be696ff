/*
 * Each getLogger call creates a new logger that holds only its name, while all loggers share one
 * static listener. A log call prints to logcat at the priority that PRIORITIES gives for the
 * level. It then passes the level and message to the current listener, if one is set. The listener
 * runs on the caller's thread, so anything it throws reaches the log call.
 */
package common.core.util.logging.api;

import android.util.Log;

import com.brarotro.webrtc.sdk.impl.b.BiCallback;

/**
 * Named logger of the SDK. Every line is written to android.util.Log under the logger's name and is
 * handed, with its level, to the log listener when one is set.
 */
public final class Logger {

    /**
     * Indexed by LogLevel.ordinal(), so its order must match the enum: DEBUG at 0 through ERROR at
     * 3. A new level without a slot here throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] PRIORITIES = {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};

    /**
     * One listener for the whole process; setting a new one replaces the previous one.
     */
    private static volatile BiCallback<LogLevel, String> logListener;

    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public static void setLogListener(BiCallback<LogLevel, String> listener) {
        logListener = listener;
    }

    public static void removeLogListener() {
        logListener = null;
    }

    public void debug(String message) {
        log(LogLevel.DEBUG, message);
    }

    public void info(String message) {
        log(LogLevel.INFO, message);
    }

    public void warn(String message) {
        log(LogLevel.WARN, message);
    }

    public void error(String message) {
        log(LogLevel.ERROR, message);
    }

    private void log(LogLevel level, String message) {
        Log.println(PRIORITIES[level.ordinal()], name, message);
        // The volatile field is read once into a local. A concurrent removeLogListener between the
        // null check and the call therefore cannot cause a NullPointerException.
        final BiCallback<LogLevel, String> listener = logListener;
        if (listener != null) {
            listener.accept(level, message);
        }
    }
}

/*
 * Wraps java.util.logging so each message carries its own wall-clock timestamp. forName fetches
 * the named Logger, and info, warn and error map to INFO, WARNING and SEVERE before passing
 * through one shared formatter.
 */
package app.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimestampedLogger {

    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    private Logger delegate;

    private TimestampedLogger(Logger delegate) {
        this.delegate = delegate;
    }

    public static TimestampedLogger forName(String name) {
        return new TimestampedLogger(Logger.getLogger(name));
    }

    private void log(Level severity, String message) {
        // The text takes the form <timestamp> - message, with local time in milliseconds and a
        // numeric UTC offset.
        String timeAndMessage = String.format("<%s> - %s", TIMESTAMP_FORMAT.format(new Date()), message);
        delegate.log(severity, timeAndMessage);
    }

    public void info(String message) {
        log(Level.INFO, message);
    }

    public void error(String message) {
        log(Level.SEVERE, message);
    }

    public void warn(String message) {
        log(Level.WARNING, message);
    }

}

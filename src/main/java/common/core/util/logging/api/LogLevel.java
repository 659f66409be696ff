/*
 * The ordinals 0 to 3 index Logger's PRIORITIES table directly.
 */
package common.core.util.logging.api;

/**
 * Severity of a log line, declared from the least to the most severe, so ordinal() can be compared.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}

/*
 * Holds one log record (timestamp, type, name and free-form data), which Gson serializes inside a
 * LogBatch. The three-argument constructor stamps the current wall-clock time in milliseconds.
 */
package com.brarotro.webrtc.sdk.impl.call.diagnostics.entry;

import java.util.Map;

public class LogEntry {

    private Long timestamp;
    private String type;
    private String name;
    private Map<String, Object> data;

    public LogEntry(String type, String name, Map<String, Object> data) {
        this(System.currentTimeMillis(), type, name, data);
    }

    public LogEntry(Long timestamp, String type, String name, Map<String, Object> data) {
        this.timestamp = timestamp;
        this.type = type;
        this.name = name;
        this.data = data;
    }
}

/*
 * Wraps the entries sent as one request body. Gson writes the list under the key "entries".
 */
package com.brarotro.webrtc.sdk.impl.call.diagnostics;

import com.brarotro.webrtc.sdk.impl.call.diagnostics.entry.LogEntry;

import java.util.List;

public class LogBatch {
    private List<LogEntry> entries;

    LogBatch(List<LogEntry> entries) {
        this.entries = entries;
    }

    List<LogEntry> getEntries() {
        return entries;
    }
}

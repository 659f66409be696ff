/*
 * Body of a log submission, wrapping one or many LogEvent entries in a list.
 */
package com.brarotro.webrtc.demo.service;

import java.util.Collections;
import java.util.List;

public class LogRequest {

    private List<LogEvent> logEvents;

    public LogRequest(LogEvent logEvent) {
        // singletonList is immutable, so no events can be added to a request built this way.
        this.logEvents = Collections.singletonList(logEvent);
    }

    public LogRequest(List<LogEvent> logEvents) {
        this.logEvents = logEvents;
    }

    public List<LogEvent> getLogEvents() {
        return logEvents;
    }
}

/*
 * Data holder for one log entry: timestamp in epoch milliseconds, event name, call id and a
 * free-form data map.
 */
package com.brarotro.webrtc.demo.service;

import java.util.Map;

public class LogEvent {

    private Long timestamp;
    private String event;
    private String callId;
    private Map<String, Object> data;

    public LogEvent(Long timestamp, String event, String callId, Map<String, Object> data) {
        this.timestamp = timestamp;
        this.event = event;
        this.callId = callId;
        this.data = data;
    }

    /**
     * Stamps the event with System.currentTimeMillis() at construction time, not at submission.
     */
    public LogEvent(String event, String callId, Map<String, Object> data) {
        this(System.currentTimeMillis(), event, callId, data);
    }

}

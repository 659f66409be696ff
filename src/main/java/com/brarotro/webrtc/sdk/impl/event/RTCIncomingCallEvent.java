/*
 * Immutable record of an incoming call as received: ids, caller, the remote session description, a
 * video flag, recording options and custom data. EventFactory.incomingCall reads every getter here
 * to build a DefaultIncomingCall and the public IncomingCallEvent.
 */
package com.brarotro.webrtc.sdk.impl.event;

import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.impl.a.Endpoint;

import java.util.Map;

import org.webrtc.SessionDescription;

public class RTCIncomingCallEvent {

    private final String callId;

    private final String correlationId;

    private final Endpoint caller;

    private final SessionDescription sessionDescription;

    private final boolean hasVideo;

    private final RecordingOptions recordingOptions;

    /**
     * The field is final, but the map is kept by reference. Any change made through it by one
     * holder is seen by all, and EventFactory hands this same map to both the call and the event.
     */
    private final Map<String, String> customData;

    public RTCIncomingCallEvent(
            String callId,
            String correlationId,
            Endpoint caller,
            SessionDescription sessionDescription,
            boolean hasVideo,
            RecordingOptions recordingOptions,
            Map<String, String> customData) {
        this.callId = callId;
        this.correlationId = correlationId;
        this.caller = caller;
        this.sessionDescription = sessionDescription;
        this.hasVideo = hasVideo;
        this.recordingOptions = recordingOptions;
        this.customData = customData;
    }

    public String getCallId() {
        return callId;
    }

    public Endpoint getCaller() {
        return caller;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    public boolean getHasVideo() {
        return hasVideo;
    }

    public RecordingOptions getRecordingOptions() {
        return recordingOptions;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }
}

/*
 * Holds the two ids of one call leg as an immutable pair. Both are stored unchecked, so readers
 * must expect a null correlation id.
 */
package com.brarotro.webrtc.sdk.impl.call;

/**
 * Ids of one call leg: the call id and the correlation id, which may be null.
 */
public class CallIdentifier {

    private final String callId;
    private final String correlationId;

    public CallIdentifier(String callId, String correlationId) {
        this.callId = callId;
        this.correlationId = correlationId;
    }

    public String getCallId() {
        return callId;
    }

    public String getCorrelationId() {
        return correlationId;
    }
}

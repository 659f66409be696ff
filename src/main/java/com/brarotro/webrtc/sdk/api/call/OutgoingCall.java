package com.brarotro.webrtc.sdk.api.call;

/**
 * A call placed by this client.
 */
public interface OutgoingCall extends Call {
}

/*
 * Four plain connection states, with no data or wire names attached.
 */
package com.brarotro.webrtc.sdk.impl.gateway;

/**
 * Connection state of the gateway socket.
 */
public enum BrarotroGatewayStatus {
    OFFLINE,
    CONNECTING,
    CONNECTED,
    RECONNECTING
}

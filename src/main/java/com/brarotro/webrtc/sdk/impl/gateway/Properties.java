/*
 * Connection constants for the gateway; PING_PONG_PERIOD is the socket ping interval in
 * milliseconds.
 */
package com.brarotro.webrtc.sdk.impl.gateway;

public class Properties {

    public static final int PING_PONG_PERIOD = 7_000;
    public static final int RECONNECT_MAX_ATTEMPTS = 15;
    public static final int RECONNECT_DELAY = 500;
    public static final int RECONNECT_MAX_DELAY = 2000;
}

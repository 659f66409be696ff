package com.brarotro.webrtc.sdk.impl.gateway;

import com.brarotro.webrtc.sdk.impl.b.JwtToken;
import com.brarotro.webrtc.sdk.impl.gateway.ice.IceServerConfig;

/**
 * Lifecycle and messaging contract for a gateway connection, implemented by BrarotroGateway.
 */
public interface Gateway {

    void connect(JwtToken token);

    void connectWithTimeout(JwtToken token);

    void disconnect();

    IceServerConfig getConfig();

    String getToken();

    boolean isConnected();

    void sendMessage(String message);
}

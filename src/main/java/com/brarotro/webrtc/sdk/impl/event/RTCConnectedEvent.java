/*
 * Carries what is received on connecting: identity, ICE server list, API URL and a log level. The
 * log level arrives as a string and is converted to LogLevel once, in the constructor.
 */
package com.brarotro.webrtc.sdk.impl.event;

import com.brarotro.webrtc.sdk.impl.a.IceServer;

import common.core.util.logging.api.LogLevel;

import java.util.List;

public class RTCConnectedEvent {

    private String apiUrl;

    private String identity;

    private List<IceServer> iceServers;

    private LogLevel logLevel;

    public RTCConnectedEvent(String identity, List<IceServer> iceServers, String apiUrl, String logLevel) {
        this.identity = identity;
        this.iceServers = iceServers;
        this.apiUrl = apiUrl;
        // valueOf needs the exact constant name. A null value, an unknown name or a name in
        // different case throws, and the level falls back to ERROR.
        try {
            this.logLevel = LogLevel.valueOf(logLevel);
        } catch (Exception ignored) {
            this.logLevel = LogLevel.ERROR;
        }
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public List<IceServer> getIceServers() {
        return iceServers;
    }

    public String getIdentity() {
        return identity;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * This setter and setIdentity return this for chaining; the other two setters return nothing.
     */
    public RTCConnectedEvent setIceServers(List<IceServer> iceServers) {
        this.iceServers = iceServers;
        return this;
    }

    public RTCConnectedEvent setIdentity(String identity) {
        this.identity = identity;
        return this;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}

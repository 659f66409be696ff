/*
 * Holds the settings a WebRTC peer connection needs from the gateway: the ICE server list, the
 * gateway host and the log level. The server list starts as a single default STUN entry. It is
 * replaced when updateIceServers converts the gateway's IceServer entries into
 * PeerConnection.IceServer objects through buildIceServers and buildIceServer. The host and log
 * level are plain values with defaults and setters.
 */
package com.brarotro.webrtc.sdk.impl.gateway.ice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.core.util.logging.api.LogLevel;

import com.brarotro.webrtc.sdk.impl.a.IceServer;

import org.webrtc.PeerConnection;

/**
 * Configuration for {@link org.webrtc.PeerConnection.IceServer} based on the received ICE servers information from the gateway.
 */
public class IceServerConfig {

    private static final LogLevel defaultLogLevel = LogLevel.ERROR;

    /**
     * Starts as an immutable one-element list, so callers get a usable server list before any
     * gateway update arrives. updateIceServers later swaps it for a fresh ArrayList, and the
     * getter hands out whichever list is current.
     */
    private List<PeerConnection.IceServer> iceServers = Collections.singletonList(defaultIceServer());
    private String host = "api.webrtc.example";
    private LogLevel logLevel = defaultLogLevel;

    private List<PeerConnection.IceServer> buildIceServers(List<IceServer> iceServers) {
        List<PeerConnection.IceServer> result = new ArrayList<>();

        for (IceServer iceServer : iceServers) {
            result.add(buildIceServer(iceServer));
        }

        return result;
    }

    /**
     * Username and password are set only when non-null, so a server sent without credentials keeps
     * the builder's defaults.
     */
    private PeerConnection.IceServer buildIceServer(IceServer iceServer) {
        PeerConnection.IceServer.Builder builder = PeerConnection.IceServer.builder(iceServer.getUrl());
        if (iceServer.getUsername() != null) {
            builder.setUsername(iceServer.getUsername());
        }
        if (iceServer.getPassword() != null) {
            builder.setPassword(iceServer.getPassword());
        }
        return builder.createIceServer();
    }

    private PeerConnection.IceServer defaultIceServer() {
        return PeerConnection.IceServer.builder("stun:stun.webrtc.example:443").createIceServer();
    }

    public String getHost() {
        return host;
    }

    public List<PeerConnection.IceServer> getIceServers() {
        return iceServers;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Replaces the whole list rather than merging into it. An empty input leaves no servers at
     * all, because no fallback to the default entry is made.
     */
    public void updateIceServers(List<IceServer> iceServers) {
        this.iceServers = buildIceServers(iceServers);
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}

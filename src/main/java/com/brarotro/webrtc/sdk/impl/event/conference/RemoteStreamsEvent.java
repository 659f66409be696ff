/*
 * Holds a string-keyed map of RemoteStream values with a session description, both final
 * references. The map is stored as given, so later changes by whoever passed it in are visible
 * here.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

import com.brarotro.webrtc.sdk.impl.call.RemoteStream;

import java.util.Map;

import org.webrtc.SessionDescription;

public class RemoteStreamsEvent {

    private final Map<String, RemoteStream> remoteStreams;

    private final SessionDescription sessionDescription;

    public RemoteStreamsEvent(Map<String, RemoteStream> remoteStreams, SessionDescription sessionDescription) {
        this.remoteStreams = remoteStreams;
        this.sessionDescription = sessionDescription;
    }

    public SessionDescription getSessionDescription() {
        return sessionDescription;
    }

    public Map<String, RemoteStream> getRemoteStreams() {
        return remoteStreams;
    }

}

/*
 * Pairs a string-keyed map of RemoteStream values with a session description. It has exactly the
 * shape of RemoteStreamsEvent, so only the class tells the two events apart.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

import com.brarotro.webrtc.sdk.impl.call.RemoteStream;

import java.util.Map;

import org.webrtc.SessionDescription;

public class RemoteStreamsChangedEvent {

    private final Map<String, RemoteStream> remoteStreams;

    private final SessionDescription sessionDescription;

    public RemoteStreamsChangedEvent(Map<String, RemoteStream> remoteStreams, SessionDescription sessionDescription) {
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

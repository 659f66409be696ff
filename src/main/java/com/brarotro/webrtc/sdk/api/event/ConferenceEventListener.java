/*
 * Callback set for one conference's events: its own join, leave and errors, its local camera and
 * screen-share tracks, and other users' arrivals, departures, mute changes and video. None of the
 * fifteen methods has a default, so every implementation must define all of them.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;
import com.brarotro.webrtc.sdk.api.event.conference.JoinedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.LeftEvent;
import com.brarotro.webrtc.sdk.api.event.conference.LocalVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserCameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserCameraVideoRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserJoinedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserLeftEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserMutedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserScreenShareRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserUnmutedEvent;

public interface ConferenceEventListener {

    void onError(ErrorEvent errorEvent);

    void onJoined(JoinedEvent joinedEvent);

    void onLeft(LeftEvent leftEvent);

    /**
     * Local camera video and local screen share both arrive as a LocalVideoAddedEvent, so only the
     * method called tells which one was added.
     */
    void onLocalCameraVideoAdded(LocalVideoAddedEvent localVideoAddedEvent);

    /**
     * The removal callbacks for local video take no argument, unlike the add callbacks, which
     * carry the track.
     */
    void onLocalCameraVideoRemoved();

    void onLocalScreenShareAdded(LocalVideoAddedEvent localVideoAddedEvent);

    void onLocalScreenShareRemoved();

    void onUserCameraVideoAdded(UserCameraVideoAddedEvent userCameraVideoAddedEvent);

    void onUserCameraVideoRemoved(UserCameraVideoRemovedEvent userCameraVideoRemovedEvent);

    void onUserJoined(UserJoinedEvent userJoinedEvent);

    void onUserLeft(UserLeftEvent userLeftEvent);

    void onUserMuted(UserMutedEvent userMutedEvent);

    void onUserScreenShareAdded(UserScreenShareAddedEvent userScreenShareAddedEvent);

    void onUserScreenShareRemoved(UserScreenShareRemovedEvent userScreenShareRemovedEvent);

    void onUserUnmuted(UserUnmutedEvent userUnmutedEvent);
}

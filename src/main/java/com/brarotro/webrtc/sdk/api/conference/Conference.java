package com.brarotro.webrtc.sdk.api.conference;

import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceEventListener;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One conference. DefaultBrarotroRTC keeps a single Conference as its active conference; while one
 * is held, starting a call or joining another conference throws IllegalStatusException.
 * cameraOrientation and speakerphone are overloaded: the no-argument form reads the value and the
 * one-argument form sets it.
 */
public interface Conference {

    /**
     * Returns the camera orientation used in the conference.
     */
    VideoOptions.CameraOrientation cameraOrientation();

    /**
     * Sets the camera orientation used in the conference.
     */
    void cameraOrientation(VideoOptions.CameraOrientation cameraOrientation);

    /**
     * Turns the camera video on or off.
     */
    void cameraVideo(boolean cameraVideo);

    /**
     * Returns the time the conference was left.
     */
    Date endTime();

    /**
     * Returns whether the camera video is published.
     */
    boolean hasCameraVideo();

    /**
     * Returns whether the screen share is in progress.
     */
    boolean hasScreenShare();

    /**
     * Returns the conference id.
     */
    String id();

    /**
     * Invites the given identity to the conference.
     */
    void invite(String destination);

    /**
     * Returns the time the conference was joined.
     */
    Date joinTime();

    /**
     * Leaves the conference.
     */
    void leave();

    /**
     * Returns the local camera video track.
     */
    RTCVideoTrack localCameraTrack();

    /**
     * Returns the local screen share video track.
     */
    RTCVideoTrack localScreenShareTrack();

    /**
     * Mutes or unmutes the microphone.
     */
    void mute(boolean mute);

    /**
     * Returns whether the microphone is muted.
     */
    boolean muted();

    /**
     * Returns the conference options.
     */
    ConferenceOptions options();

    /**
     * Returns the remote videos by user identity.
     */
    Map<String, RemoteVideo> remoteVideos();

    /**
     * Set conference event listener.
     */
    void setEventListener(ConferenceEventListener conferenceEventListener);

    /**
     * Disable or enable speakerphone.
     */
    void speakerphone(boolean speakerphone);

    /**
     * Returns whether speakerphone is used.
     */
    boolean speakerphone();

    /**
     * Start sharing the screen.
     *
     * @param screenCapturer capturer that will be used for screen share.
     */
    void startScreenShare(ScreenCapturer screenCapturer);

    /**
     * Returns the time the conference was started.
     */
    Date startTime();

    /**
     * Returns the status of the conference.
     */
    ConferenceStatus status();

    /**
     * Stop sharing the screen.
     */
    void stopScreenShare();

    /**
     * Returns the users in the conference.
     */
    List<ConferenceUser> users();
}

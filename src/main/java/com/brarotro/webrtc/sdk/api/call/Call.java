package com.brarotro.webrtc.sdk.api.call;

import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.event.CallEventListener;
import com.brarotro.webrtc.sdk.api.event.NetworkQualityListener;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.impl.a.Endpoint;

import java.util.Date;

/**
 * One call, outgoing or incoming. DefaultBrarotroRTC keeps a single Call as its active call. While
 * one is held, starting another call or joining a conference throws IllegalStatusException. The
 * reference is cleared only by hangup or error events. id() is matched against incoming signalling
 * so that a repeat of the same call is recognised. cameraOrientation and speakerphone are
 * overloaded: the no-argument form reads the value and the one-argument form sets it. sendDTMF is
 * the only method that declares a checked exception.
 */
public interface Call {

    /**
     * Returns the call options.
     */
    CallOptions callOptions();

    /**
     * Returns the camera orientation that is used for the call.
     */
    VideoOptions.CameraOrientation cameraOrientation();

    /**
     * Sets the camera orientation used for the call.
     */
    void cameraOrientation(VideoOptions.CameraOrientation cameraOrientation);

    /**
     * Returns call's correlation id.
     */
    String correlationId();

    /**
     * Returns the endpoint to which the call is directed.
     */
    Endpoint destination();

    /**
     * Returns call duration.
     */
    int duration();

    /**
     * Returns the end time of the call.
     */
    Date endTime();

    /**
     * Returns the time when the call was established.
     */
    Date establishTime();

    /**
     * Hangup the call.
     */
    void hangup();

    /**
     * Returns whether the local video track is available.
     */
    boolean hasLocalVideo();

    /**
     * Returns whether the remote video track is available.
     */
    boolean hasRemoteVideo();

    /**
     * Returns whether the screen share is in progress.
     */
    boolean hasScreenShare();

    /**
     * Returns the call id.
     */
    String id();

    /**
     * Disable or enabled local video.
     */
    void localVideo(boolean localVideo);

    /**
     * Returns the current local video track.
     */
    RTCVideoTrack localVideoTrack();

    /**
     * Mute or unmute the microphone.
     */
    void mute(boolean mute);

    /**
     * Returns whether the call is muted.
     */
    boolean muted();

    /**
     * Returns the recording options.
     */
    RecordingOptions recordingOptions();

    /**
     * Returns the current remote video track.
     */
    RTCVideoTrack remoteVideoTrack();

    /**
     * Send the supplied DTMF string.
     */
    void sendDTMF(String dtmf) throws ActionFailedException;

    /**
     * Set call event listener.
     */
    void setEventListener(CallEventListener callEventListener);

    /**
     * Set network quality listener.
     */
    void setNetworkQualityListener(NetworkQualityListener networkQualityListener);

    /**
     * Returns the endpoint from which the call originated.
     */
    Endpoint source();

    /**
     * Disable or enabled speakerphone.
     */
    void speakerphone(boolean speakerphone);

    /**
     * Returns whether speakerphone is used during the call.
     */
    boolean speakerphone();

    /**
     * Start sharing the screen.
     *
     * @param screenCapturer capturer that will be used for screen share.
     */
    void startScreenShare(ScreenCapturer screenCapturer);

    /**
     * Returns the time when the call was initiated.
     */
    Date startTime();

    /**
     * Returns the status of a call.
     */
    CallStatus status();

    /**
     * Stop sharing the screen.
     */
    void stopScreenShare();
}

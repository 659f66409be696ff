/*
 * Mutable pair of the camera and screen-share tracks of one remote user. Each setter replaces one
 * track, and setting it to null leaves the other untouched.
 */
package com.brarotro.webrtc.sdk.api.conference;

import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;

/**
 * The videos one remote user sends: camera and screen share, each null when absent.
 */
public class RemoteVideo {

    private RTCVideoTrack camera;
    private RTCVideoTrack screenShare;

    /**
     * Either argument may be null; for example, a user sharing only the screen has a null camera.
     */
    public RemoteVideo(RTCVideoTrack camera, RTCVideoTrack screenShare) {
        this.camera = camera;
        this.screenShare = screenShare;
    }

    public RTCVideoTrack getCamera() {
        return camera;
    }

    public RTCVideoTrack getScreenShare() {
        return screenShare;
    }

    public void setCamera(RTCVideoTrack camera) {
        this.camera = camera;
    }

    public void setScreenShare(RTCVideoTrack screenShare) {
        this.screenShare = screenShare;
    }
}

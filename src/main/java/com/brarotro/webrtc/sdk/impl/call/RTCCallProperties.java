/*
 * Holds the default DTMF tone timing and the default video settings: front camera, 640x480 at 30
 * frames per second.
 */
package com.brarotro.webrtc.sdk.impl.call;

import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;

class RTCCallProperties {

    private RTCCallProperties() {
    }

    static int DTMF_TONE_DURATION = 500;
    static int DTMF_TONE_GAP = 50;

    static VideoOptions.CameraOrientation DEFAULT_VIDEO_CAMERA_ORIENTATION = VideoOptions.CameraOrientation.FRONT;
    static int DEFAULT_VIDEO_WIDTH = 640;
    static int DEFAULT_VIDEO_HEIGHT = 480;
    static int DEFAULT_VIDEO_FRAMERATE = 30;

}

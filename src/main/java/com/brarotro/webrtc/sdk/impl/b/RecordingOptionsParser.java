/*
 * Maps a recording mode string to audio and video flags in a RecordingOptions.
 */
package com.brarotro.webrtc.sdk.impl.b;

import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;

public final class RecordingOptionsParser {

    public static RecordingOptions parse(String recordingOptions) {
        boolean audio;
        boolean video;

        // Matching is exact and case-sensitive, so null, an unknown value or a different letter
        // case turns both audio and video off.
        if ("AUDIO_VIDEO".equals(recordingOptions)) {
            audio = true;
            video = true;
        } else if ("AUDIO_ONLY".equals(recordingOptions)) {
            audio = true;
            video = false;
        } else if ("VIDEO_ONLY".equals(recordingOptions)) {
            audio = false;
            video = true;
        } else {
            audio = false;
            video = false;
        }

        return RecordingOptions.builder()
          .audio(audio)
          .video(video)
          .build();
    }

}

/*
 * Immutable join settings for a conference, built through a Builder whose audio flag starts true
 * and whose video flag starts false.
 */
package com.brarotro.webrtc.sdk.api.conference.options;

import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;

/**
 * Can be built only through the Builder. If no builder field is set, the conference is joined with
 * audio on, video off and null video options.
 */
public class ConferenceOptions {

    private final boolean audio;
    private final boolean video;
    private final VideoOptions videoOptions;

    private ConferenceOptions(boolean audio, boolean video, VideoOptions videoOptions) {
        this.audio = audio;
        this.video = video;
        this.videoOptions = videoOptions;
    }

    /**
     * Returns a fresh Builder on each call, so the defaults apply anew every time.
     */
    public static Builder builder() {
        return new Builder();
    }

    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    public static final class Builder {

        /**
         * Initialized to true, unlike video, so a bare build() joins with the microphone on.
         */
        private boolean audio = true;
        private boolean video;
        private VideoOptions videoOptions;

        private Builder() {
        }

        /**
         * Specifies whether the microphone is on when joining. Default is true.
         */
        public Builder audio(boolean audio) {
            this.audio = audio;
            return this;
        }

        /**
         * Copies the current flags and the video options reference into a new instance; the
         * builder can then be changed and built again.
         */
        public ConferenceOptions build() {
            return new ConferenceOptions(audio, video, videoOptions);
        }

        /**
         * Specifies whether the camera video is published when joining. Default is false.
         */
        public Builder video(boolean video) {
            this.video = video;
            return this;
        }
    }
}

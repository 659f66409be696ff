/*
 * Immutable pair of audio and video recording flags, produced by a chained Builder whose build()
 * copies both flags into a new instance.
 */
package com.brarotro.webrtc.sdk.api.call.options;

/**
 * Can be built only through the Builder. If no builder field is set, neither audio nor video is
 * recorded.
 */
public class RecordingOptions {

    private final boolean audio;
    private final boolean video;

    private RecordingOptions(boolean audio, boolean video) {
        this.audio = audio;
        this.video = video;
    }

    /**
     * Returns a new Builder each time, with both flags false.
     */
    public static Builder builder() {
        return new Builder();
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    public static final class Builder {

        private boolean audio;
        private boolean video;

        private Builder() {
        }

        /**
         * Specifies whether the audio is recorded. Default is false.
         */
        public Builder audio(boolean audio) {
            this.audio = audio;
            return this;
        }

        /**
         * Snapshots both flags, so the same builder can be changed and reused without affecting
         * instances built earlier.
         */
        public RecordingOptions build() {
            return new RecordingOptions(audio, video);
        }

        /**
         * Specifies whether the video is recorded. Default is false.
         */
        public Builder video(boolean video) {
            this.video = video;
            return this;
        }
    }
}

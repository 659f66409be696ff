/*
 * Holds the settings for one call, which can only be made through the nested Builder because the
 * constructor is private. The builder collects a video flag, recording options, video options and
 * custom key-value data. build() passes whatever has been set into a new CallOptions, whose fields
 * are final. Anything never set stays null, and video stays false.
 */
package com.brarotro.webrtc.sdk.api.call.options;

import java.util.Map;

public class CallOptions {

    private final boolean video;
    private final RecordingOptions recordingOptions;
    private final VideoOptions videoOptions;
    /**
     * The map reference is stored as given, so later changes to the caller's map show through
     * getCustomData().
     */
    private final Map<String, String> customData;

    private CallOptions(boolean video, RecordingOptions recordingOptions, VideoOptions videoOptions, Map<String, String> customData) {
        this.video = video;
        this.recordingOptions = recordingOptions;
        this.videoOptions = videoOptions;
        this.customData = customData;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Map<String, String> getCustomData() {
        return customData;
    }

    public RecordingOptions getRecordingOptions() {
        return recordingOptions;
    }

    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public boolean isVideo() {
        return video;
    }

    public static final class Builder {

        /**
         * This defaults to false, so a builder whose video(...) is never called yields an audio
         * call. DefaultBrarotroRTC likewise treats a null CallOptions as audio.
         */
        private boolean video;
        private RecordingOptions recordingOptions;
        private VideoOptions videoOptions;
        private Map<String, String> customData;

        private Builder() {
        }

        /**
         * Each call creates a new CallOptions from the builder's current state, so one builder can
         * produce several option objects. A later setter call does not alter objects that were
         * already built.
         */
        public CallOptions build() {
            return new CallOptions(video, recordingOptions, videoOptions, customData);
        }

        public Builder customData(Map<String, String> customData) {
            this.customData = customData;
            return this;
        }

        /**
         * Configure recording.
         */
        public Builder recordingOptions(RecordingOptions recordingOptions) {
            this.recordingOptions = recordingOptions;
            return this;
        }

        /**
         * Specifies whether the call is video or audio call. Default is audio.
         */
        public Builder video(boolean video) {
            this.video = video;
            return this;
        }

        /**
         * Configure video options.
         */
        public Builder videoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }
    }
}

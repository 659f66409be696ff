package com.brarotro.webrtc.sdk.api.call.options;

/**
 * Contains video configuration.
 */
public class VideoOptions {

    /**
     * Null when the builder's cameraOrientation setter was never called.
     */
    private final CameraOrientation cameraOrientation;

    private VideoOptions(CameraOrientation cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns the camera orientation.
     */
    public CameraOrientation getCameraOrientation() {
        return cameraOrientation;
    }

    public final static class Builder {

        private CameraOrientation cameraOrientation;

        private Builder() {
        }

        /**
         * Each call returns a new instance. Building without an orientation is allowed.
         */
        public VideoOptions build() {
            return new VideoOptions(cameraOrientation);
        }

        /**
         * Specifies the camera orientation used during the call.
         */
        public Builder cameraOrientation(CameraOrientation cameraOrientation) {
            this.cameraOrientation = cameraOrientation;
            return this;
        }

    }

    /**
     * Specifies camera orientation.
     */
    public enum CameraOrientation {

        /**
         * Use front camera.
         */
        FRONT,

        /**
         * Use back camera.
         */
        BACK
    }
}

/*
 * Stand-in for the native WebRTC library: lists one back and one front camera instead of asking
 * the device.
 */
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {

    private static final String BACK_CAMERA = "Camera 0, Facing back, Orientation 90";
    private static final String FRONT_CAMERA = "Camera 1, Facing front, Orientation 270";

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{BACK_CAMERA, FRONT_CAMERA};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT_CAMERA.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // Both arguments are ignored; the library's capturer opens the named camera.
        return new Camera1Capturer();
    }
}

/*
 * Stand-in for the native WebRTC library: a video source that receives no frames. Its capturer
 * observer stays usable after dispose().
 */
package org.webrtc;

public class VideoSource {

    private final CapturerObserver capturerObserver = new CapturerObserver() {
    };

    VideoSource() {
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    /**
     * Unlike the real dispose, this frees nothing.
     */
    public void dispose() {
    }
}

/*
 * Stand-in for the native WebRTC library: renderer types. The stand-in renders nothing.
 */
package org.webrtc;

public class RendererCommon {

    /**
     * Renderer events; the stand-in renderer has none to report.
     */
    public interface RendererEvents {
    }

    /**
     * The real enum also has SCALE_ASPECT_FILL and SCALE_ASPECT_BALANCED.
     */
    public enum ScalingType {
        SCALE_ASPECT_FIT
    }

    private RendererCommon() {
    }
}

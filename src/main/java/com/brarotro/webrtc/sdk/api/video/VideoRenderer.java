/*
 * Surface view for call video. Its no-argument init() sets it up with the EGL context from
 * PeerConnectionFactories and passes null for the renderer-events callback.
 */
package com.brarotro.webrtc.sdk.api.video;

import android.content.Context;
import android.util.AttributeSet;

import com.brarotro.webrtc.sdk.impl.call.media.PeerConnectionFactories;

import org.webrtc.SurfaceViewRenderer;

/**
 * Renders video.
 */
public class VideoRenderer extends SurfaceViewRenderer {

    public VideoRenderer(Context context) {
        super(context);
    }

    public VideoRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initializes the renderer.
     */
    public void init() {
        init(PeerConnectionFactories.getEglContext(), null);
    }
}

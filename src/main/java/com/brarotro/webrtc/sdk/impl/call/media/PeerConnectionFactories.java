/*
 * Static helpers that build the media pieces of a call: an audio mode controller, receive-audio
 * constraints, a Wi-Fi lock holder and the peer connection factory. One EglBase and its context
 * are created lazily, kept in static fields and shared by every factory built afterwards.
 * createPeerConnectionFactory initializes the WebRTC library each time it is called, then builds
 * video encoder and decoder factories on that shared context.
 */
package com.brarotro.webrtc.sdk.impl.call.media;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.brarotro.webrtc.sdk.impl.call.audio.AudioController;
import com.brarotro.webrtc.sdk.impl.call.audio.AudioModeController;
import com.brarotro.webrtc.sdk.impl.call.wifilock.WifiLockController;
import com.brarotro.webrtc.sdk.impl.call.wifilock.WifiLockHolder;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;

import common.core.util.logging.api.Logger;

public final class PeerConnectionFactories {

    private static final Logger logger = Logger.getLogger(PeerConnectionFactories.class.getName());

    private static EglBase eglBase;
    private static EglBase.Context eglContext;

    private PeerConnectionFactories() {

    }

    public static AudioController createAudioController(Context context) {
        return new AudioModeController(context);
    }

    public static MediaConstraints createAudioConstraints() {
        MediaConstraints audioConstraints = new MediaConstraints();
        // A mandatory constraint asking that offers request to receive audio.
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        return audioConstraints;
    }

    public static WifiLockController createWifiLockController(Context context, AudioController audioController) {
        final WifiManager mgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A full high-performance lock, tagged "wifi-call-lock", handed to WifiLockHolder together
        // with the audio controller.
        final WifiManager.WifiLock lock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wifi-call-lock");

        // Without reference counting, a single release frees the lock however many times it was
        // acquired.
        lock.setReferenceCounted(false);

        return new WifiLockHolder(audioController, lock);
    }

    /**
     * Tries EGL 1.4 and then EGL 1.0, and keeps the last exception for the log. If both fail it
     * returns null, and because eglBase stays null, the next call tries again.
     */
    private static EglBase getOrCreateEglBase() {

        if (eglBase == null) {
            int[] configAttributes = EglBase.CONFIG_PLAIN;
            RuntimeException e = null;

            try {
                eglBase = EglBase.createEgl14(configAttributes);
            } catch (RuntimeException ex) {
                e = ex;
            }

            // Fall back to EGL 1.0 when EGL 1.4 is unavailable
            if (eglBase == null) {
                try {
                    eglBase = EglBase.createEgl10(configAttributes);
                } catch (RuntimeException ex) {
                    e = ex;
                }
            }

            if (eglBase == null) {
                logger.error(String.format("Failed to create EglBase: %s", e));
            }
        }

        return eglBase;
    }

    public static EglBase.Context getEglContext() {
        // The context is cached only once a base exists. Until then the method returns null and
        // retries on each call.
        if (eglContext == null) {
            EglBase base = getOrCreateEglBase();
            if (base != null) {
                eglContext = base.getEglBaseContext();
            }
        }

        return eglContext;
    }

    private static void initialize(Context context) {

        // The injected logger receives native messages at error severity and above. It writes them
        // at debug level with the message and tag, and ignores the severity.
        PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(context).setInjectableLogger((message, severity, tag) ->
                        logger.debug(String.format("[PeerConnectionFactory] %s, %s", message, tag)), Logging.Severity.LS_ERROR).createInitializationOptions()
        );
    }

    public static PeerConnectionFactory createPeerConnectionFactory(Context context) {
        initialize(context);

        EglBase.Context eglContext = PeerConnectionFactories.getEglContext();
        // The boolean arguments enable the Intel VP8 encoder and the H.264 high profile. Both
        // factories share the cached EGL context, which may be null if EGL creation failed.
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglContext, true, true);
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(eglContext);

        return PeerConnectionFactory.builder()
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
    }
}

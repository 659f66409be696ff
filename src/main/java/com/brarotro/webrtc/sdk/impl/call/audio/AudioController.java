/*
 * Contract for moving device audio into call mode, toggling the speakerphone and restoring earlier
 * settings.
 */
package com.brarotro.webrtc.sdk.impl.call.audio;

public interface AudioController {
    void restoreAudioState();

    void enterCallMode();

    void speakerphone(boolean on);

    boolean speakerphone();

}

/*
 * Drives the Android AudioManager for a call and puts back the settings it found. enterCallMode
 * snapshots mode, speakerphone and microphone mute into savedState before changing them, and
 * restoreAudioState writes that snapshot back. Restoring does nothing until enterCallMode has run
 * at least once.
 */
package com.brarotro.webrtc.sdk.impl.call.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioModeController implements AudioController {

    private AudioManager audioManager;

    /**
     * Replaced on every enterCallMode call. A second call made before a restore therefore saves
     * the call-mode settings in place of the earlier ones.
     */
    private AudioState savedState;

    public AudioModeController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void applySavedState() {
        if (savedState != null) {
            audioManager.setMode(savedState.getMode());
            audioManager.setSpeakerphoneOn(savedState.isSpeakerphoneOn());
            audioManager.setMicrophoneMute(savedState.isMicrophoneMute());
        }
    }

    private void saveAudioState() {
        int mode = audioManager.getMode();
        boolean speakerphone = audioManager.isSpeakerphoneOn();
        boolean microphonemute = audioManager.isMicrophoneMute();
        savedState = new AudioState(mode, speakerphone, microphonemute);
    }

    @Override
    public void restoreAudioState() {
        applySavedState();
    }

    @Override
    public void enterCallMode() {
        // The snapshot must come before the changes below, or it would capture the call settings
        // themselves.
        saveAudioState();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMicrophoneMute(false);
    }

    @Override
    public void speakerphone(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    @Override
    public boolean speakerphone() {
        return audioManager.isSpeakerphoneOn();
    }
}

/*
 * Holds an immutable snapshot of three audio settings, stored exactly as passed. Mode is a plain
 * int, so its meaning comes from whoever builds the snapshot.
 */
package com.brarotro.webrtc.sdk.impl.call.audio;

/**
 * Audio settings saved before a call and restored after it.
 */
public class AudioState {

    /**
     * This is an int rather than an enum, so it can hold whatever mode value the caller read.
     */
    private final int mode;
    private final boolean speakerphoneOn;
    private final boolean microphoneMute;

    public AudioState(int mode, boolean speakerphoneOn, boolean microphoneMute) {
        this.mode = mode;
        this.speakerphoneOn = speakerphoneOn;
        this.microphoneMute = microphoneMute;
    }

    public int getMode() {
        return mode;
    }

    public boolean isMicrophoneMute() {
        return microphoneMute;
    }

    public boolean isSpeakerphoneOn() {
        return speakerphoneOn;
    }
}

/*
 * Holds a Wi-Fi lock during a call and pairs its release with restoring the audio state.
 * enterCallMode only switches audio, acquire only takes the lock, and release drops the lock and
 * then restores audio.
 */
package com.brarotro.webrtc.sdk.impl.call.wifilock;

import android.net.wifi.WifiManager;

import com.brarotro.webrtc.sdk.impl.call.audio.AudioController;

public class WifiLockHolder implements WifiLockController {

    private WifiManager.WifiLock wifiLock;
    private AudioController audioController;

    public WifiLockHolder(AudioController audioController, WifiManager.WifiLock wifiLock) {
        this.audioController = audioController;
        this.wifiLock = wifiLock;
    }

    @Override
    public void enterCallMode() {
        audioController.enterCallMode();
    }

    @Override
    public void release() {
        // The isHeld checks here and in acquire make repeated calls harmless. Audio is restored
        // even when the lock was not held.
        if(wifiLock.isHeld()){
            wifiLock.release();
        }
        audioController.restoreAudioState();
    }

    @Override
    public void acquire() {
        if(!wifiLock.isHeld()){
            wifiLock.acquire();
        }
    }


}

package com.brarotro.webrtc.sdk.impl.call.wifilock;

import android.net.wifi.WifiManager;

import com.brarotro.webrtc.sdk.impl.call.audio.AudioController;

public class WifiLockHolder implements WifiLockController {

    private WifiManager.WifiLock wifiLock;
    private AudioController call;

    public WifiLockHolder(AudioController call, WifiManager.WifiLock wifiLock) {
        this.call = call;
        this.wifiLock = wifiLock;
    }

    @Override
    public void suspend() {
        call.enterCallMode();
    }

    @Override
    public void release() {
        // Releasing a reference-counted WifiLock that is not held throws, so the check is needed.
        if(wifiLock.isHeld()){
            wifiLock.release();
        }
        // Audio state is restored even when the lock was not held.
        call.restoreAudioState();
    }

    @Override
    public void acquire() {
        // Only acquires when not held, so a single release() always frees the lock.
        if(!wifiLock.isHeld()){
            wifiLock.acquire();
        }
    }


}

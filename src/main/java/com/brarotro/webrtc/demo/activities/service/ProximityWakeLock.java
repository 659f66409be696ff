/*
 * Turns the screen off while something covers the proximity sensor. The wake lock is made only
 * where the device supports that level; otherwise both calls do nothing.
 */
package com.brarotro.webrtc.demo.activities.service;

import android.os.PowerManager;

class ProximityWakeLock {

    private PowerManager.WakeLock wakeLock;

    ProximityWakeLock(PowerManager powerManager) {
        if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "BrarotroRTC:ProximityLock");
        }
    }

    void acquire() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            // This flag keeps the screen dark until the nearby object has moved away.
            wakeLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
        }
    }
}

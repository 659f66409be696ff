/*
 * Three call-lifetime operations, implemented by WifiLockHolder, which ties a Wi-Fi lock to the
 * audio mode.
 */
package com.brarotro.webrtc.sdk.impl.call.wifilock;

public interface WifiLockController {

    void enterCallMode();
    void release();
    void acquire();

}

/*
 * Two video sources; getName returns name(), for example "SCREENSHARE".
 */
package com.brarotro.webrtc.sdk.impl.call;

/**
 * Source of a conference video; the name is the constant's own, as the gateway sends it back.
 */
public enum VideoType {
    CAMERA,
    SCREENSHARE;

    public String getName() {
        return name();
    }
}

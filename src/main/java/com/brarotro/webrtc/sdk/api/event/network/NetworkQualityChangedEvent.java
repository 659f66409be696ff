/*
 * Immutable wrapper of one NetworkQuality level, delivered for both local and remote changes; its
 * getScore gives the value from 1 to 5.
 */
package com.brarotro.webrtc.sdk.api.event.network;

import com.brarotro.webrtc.sdk.api.event.call.NetworkQuality;

public class NetworkQualityChangedEvent {

    private final NetworkQuality networkQuality;

    public NetworkQualityChangedEvent(NetworkQuality networkQuality) {
        this.networkQuality = networkQuality;
    }

    public NetworkQuality getNetworkQuality() {
        return networkQuality;
    }
}

/*
 * Both callbacks share one event type, so the method called, not the event, tells whether the
 * quality is local or remote.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.network.NetworkQualityChangedEvent;

public interface NetworkQualityListener {

    /**
     * Called when the quality of the local network changes.
     */
    void onNetworkQualityChanged(NetworkQualityChangedEvent networkQualityChangedEvent);

    /**
     * Called when the remote party reports a change of its network quality.
     */
    void onRemoteNetworkQualityChanged(NetworkQualityChangedEvent networkQualityChangedEvent);
}

/*
 * Event holding a MosCalculator with network quality statistics. The calculator is kept by
 * reference and can be swapped through the setter.
 */
package com.brarotro.webrtc.sdk.impl.event;

import com.brarotro.webrtc.sdk.impl.call.diagnostics.MosCalculator;

/**
 * Wrapper class for {@link MosCalculator}
 */

public class RTCNetworkQualityChangedEvent {

    private MosCalculator networkQualityStatistics;

    /**
     * No null check; a null calculator is stored as is.
     */
    public RTCNetworkQualityChangedEvent(MosCalculator networkQualityStatistics) {
        this.networkQualityStatistics = networkQualityStatistics;
    }

    public MosCalculator getNetworkQualityStatistics() {
        return networkQualityStatistics;
    }

    public void setNetworkQualityStatistics(MosCalculator networkQualityStatistics) {
        this.networkQualityStatistics = networkQualityStatistics;
    }
}

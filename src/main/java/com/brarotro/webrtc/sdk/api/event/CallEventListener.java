/*
 * Callback set for the events of one call. An implementation must provide all six methods, since
 * none has a default.
 */
package com.brarotro.webrtc.sdk.api.event;

import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallErrorEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallUpdatedEvent;

public interface CallEventListener {

    void onEarlyMedia(CallEarlyMediaEvent callEarlyMediaEvent);

    /**
     * The ErrorCode arrives through CallErrorEvent.getReason, whereas onHangup gets its code from
     * CallHangupEvent.getErrorCode.
     */
    void onError(CallErrorEvent callErrorEvent);

    void onEstablished(CallEstablishedEvent callEstablishedEvent);

    void onHangup(CallHangupEvent callHangupEvent);

    void onRinging(CallRingingEvent callRingingEvent);

    void onUpdated(CallUpdatedEvent callUpdatedEvent);
}

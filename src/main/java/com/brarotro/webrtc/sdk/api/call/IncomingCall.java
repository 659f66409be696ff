package com.brarotro.webrtc.sdk.api.call;

import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.event.CallEventListener;

/**
 * It becomes the active call before the listener hears of it, so it blocks new calls until hangup
 * or error.
 */
public interface IncomingCall extends Call {

    /**
     * Accepts an incoming call.
     */
    void accept();

    /**
     * Accepts an incoming call with call options.
     */
    void accept(CallOptions options);

    /**
     * Declines an incoming call.
     */
    void decline();

    /**
     * Set call event listener.
     */
    @Override
    void setEventListener(CallEventListener callEventListener);
}

/*
 * Has the same shape as the conversations request: the constructor forwards the token, context and
 * listener and fixes the destination to null.
 */
package com.brarotro.webrtc.sdk.api.call;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.event.CallEventListener;

/**
 * Request of a call whose destination is chosen by the platform, so it names none.
 */
public class CallDynamicDestinationRequest extends CallRequest {

    public CallDynamicDestinationRequest(String token, Context context, CallEventListener callEventListener) {
        super(token, context, null, callEventListener);
    }
}

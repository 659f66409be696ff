/*
 * Narrows CallRequest to a conversations call by passing a null destination, so getDestination
 * always returns null for it.
 */
package com.brarotro.webrtc.sdk.api.call;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.event.CallEventListener;

/**
 * Request of a Conversations call, which has no destination.
 */
public class CallConversationsRequest extends CallRequest {

    public CallConversationsRequest(String token, Context context, CallEventListener callEventListener) {
        super(token, context, null, callEventListener);
    }
}

/*
 * Immutable bundle handed to the code that starts a call. Its four final fields are set once in
 * the constructor, read back through getters and never checked for null.
 */
package com.brarotro.webrtc.sdk.api.call;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.event.CallEventListener;

/**
 * Data of an outgoing call: the caller's token, a context, the destination and the listener of the
 * call's events. All are stored as given.
 */
public class CallRequest {

    private final String token;
    private final Context context;
    private final String destination;
    private final CallEventListener callEventListener;

    /**
     * The subclasses for conversations and dynamic-destination calls pass a null destination here.
     * No argument is validated, so any null is stored unchanged.
     */
    public CallRequest(String token, Context context, String destination, CallEventListener callEventListener) {
        this.token = token;
        this.context = context;
        this.destination = destination;
        this.callEventListener = callEventListener;
    }

    public CallEventListener getCallEventListener() {
        return callEventListener;
    }

    public Context getContext() {
        return context;
    }

    public String getDestination() {
        return destination;
    }

    public String getToken() {
        return token;
    }
}

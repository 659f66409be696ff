package com.brarotro.webrtc.sdk.impl;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.impl.b.JwtToken;

/**
 * {@link DefaultBrarotroRTC} that connects as soon as it is created.
 */
public class ActiveConnectionBrarotroRTC extends DefaultBrarotroRTC {

    /**
     * Creates an instance of an {@link ActiveConnectionBrarotroRTC} and connects it to the Brarotro services.
     *
     * @param token                     Token used for authentication.
     * @param incomingCallEventListener Event listener for incoming calls.
     */
    public ActiveConnectionBrarotroRTC(String token, Context context, IncomingCallEventListener incomingCallEventListener) {
        // Context and listener are set before connect, so an incoming call that arrives right
        // after connecting can be built and reported. The token's expiry is not checked here.
        setContext(context);
        this.incomingCallEventListener = incomingCallEventListener;

        final JwtToken jwtToken = new JwtToken(token);
        connect(jwtToken);
    }
}

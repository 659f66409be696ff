/*
 * The user's answer to an incoming call, recorded while the remote offer has not arrived.
 */
package com.brarotro.webrtc.sdk.impl.call;

public enum IncomingCallAnswer {
    NONE,
    ACCEPT,
    DECLINE
}

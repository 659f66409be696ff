/*
 * The explicit empty constructor adds nothing beyond the default one the compiler would supply.
 */
package com.brarotro.webrtc.sdk.impl.event.conference;

/**
 * Posted when an invite expires. It carries no data; its type alone tells listeners what happened.
 */
public class ConferenceInviteExpiredEvent {

    public ConferenceInviteExpiredEvent() {
    }
}

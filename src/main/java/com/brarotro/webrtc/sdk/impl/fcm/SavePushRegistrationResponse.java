package com.brarotro.webrtc.sdk.impl.fcm;

/**
 * Reply to a push registration; its content is not read.
 */
public class SavePushRegistrationResponse {
}

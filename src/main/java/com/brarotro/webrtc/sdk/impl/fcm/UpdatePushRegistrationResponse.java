package com.brarotro.webrtc.sdk.impl.fcm;

/**
 * Reply to a device token update; its content is not read.
 */
public class UpdatePushRegistrationResponse {
}

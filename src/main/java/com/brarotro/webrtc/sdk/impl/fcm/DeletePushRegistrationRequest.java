/*
 * Gson request body with one field, written under the JSON key device_token. The token is stored
 * exactly as given.
 */
package com.brarotro.webrtc.sdk.impl.fcm;

import com.google.gson.annotations.SerializedName;

/**
 * Body that unregisters a device token from push.
 */
public class DeletePushRegistrationRequest {

    @SerializedName("device_token")
    private String deviceToken;

    public DeletePushRegistrationRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}

/*
 * Gson request body with one field, written under the JSON key device_token. The token is stored
 * exactly as given.
 */
package com.brarotro.webrtc.sdk.impl.fcm;

import com.google.gson.annotations.SerializedName;

/**
 * Body that registers a device token for push.
 */
public class SavePushRegistrationRequest {

    @SerializedName("device_token")
    private String deviceToken;

    public SavePushRegistrationRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}

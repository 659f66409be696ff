/*
 * Gson request body that maps the two tokens to old_device_token and new_device_token. By default
 * Gson omits null fields, so a null old token leaves its key out of the JSON.
 */
package com.brarotro.webrtc.sdk.impl.fcm;

import com.google.gson.annotations.SerializedName;

/**
 * Body that replaces a registered device token; the old one may be null.
 */
public class UpdatePushRegistrationRequest {

    @SerializedName("old_device_token")
    private String oldToken;
    @SerializedName("new_device_token")
    private String newToken;

    public UpdatePushRegistrationRequest(String oldToken, String newToken) {
        this.oldToken = oldToken;
        this.newToken = newToken;
    }
}

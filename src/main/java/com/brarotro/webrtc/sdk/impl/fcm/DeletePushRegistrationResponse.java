/*
 * Gson fills the field from the unregistered key. If the key is absent, the field keeps its
 * default of false.
 */
package com.brarotro.webrtc.sdk.impl.fcm;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to an unregistration; tells whether the token was removed.
 */
public class DeletePushRegistrationResponse {

    @SerializedName("unregistered")
    private boolean unregistered;

    public boolean getUnregistered() {
        return unregistered;
    }
}

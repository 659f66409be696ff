/*
 * Immutable result of enabling push notifications: a SUCCESS or ERROR status and a message, both
 * fixed in the constructor.
 */
package com.brarotro.webrtc.sdk.api.event.rtc;

import com.brarotro.webrtc.sdk.api.Status;

/**
 * Result of a push registration, with a message that explains it.
 */
public class EnablePushNotificationResult {

    private final Status status;
    private final String message;

    public EnablePushNotificationResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }
}

/*
 * Only two outcomes; EnablePushNotificationResult carries one of them.
 */
package com.brarotro.webrtc.sdk.api;

/**
 * Outcome of an asynchronous SDK operation.
 */
public enum Status {
    SUCCESS,
    ERROR
}

/*
 * Carries no data; listeners tell it apart by its class alone.
 */
package com.brarotro.webrtc.sdk.impl.event;

public class RTCReconnectedEvent {
}

/*
 * Carries no data; the onRinging callback alone signals ringing.
 */
package com.brarotro.webrtc.sdk.api.event.call;

public class CallRingingEvent {
}

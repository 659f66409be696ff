/*
 * Static helpers that turn internal RTC events and raw WebRTC video tracks into the SDK's public
 * call and conference events. Video tracks go through wrap, so a missing track becomes a null
 * field, not an empty wrapper. incomingCall is the only helper that builds a live object. It
 * creates a DefaultIncomingCall from the event, the gateway's token and the shared EventBus, and
 * it derives the callee from that same token.
 */
package com.brarotro.webrtc.sdk.impl.event;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallErrorEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallUpdatedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.LocalVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingCallEvent;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.impl.a.Endpoint;
import com.brarotro.webrtc.sdk.impl.b.JwtToken;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingCall;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;

import org.greenrobot.eventbus.EventBus;

import org.webrtc.VideoTrack;

public final class EventFactory {

    /**
     * Private so the class is never instantiated; only its static methods are used.
     */
    private EventFactory() {
    }

    public static CallEarlyMediaEvent callEarlyMedia() {
        return new CallEarlyMediaEvent();
    }

    public static CallEstablishedEvent callEstablished(VideoTrack localVideoTrack, VideoTrack remoteVideoTrack) {
        return new CallEstablishedEvent(wrap(localVideoTrack), wrap(remoteVideoTrack));
    }

    public static CallRingingEvent callRinging() {
        return new CallRingingEvent();
    }

    public static CallUpdatedEvent callUpdated(VideoTrack localVideoTrack, VideoTrack remoteVideoTrack) {
        return new CallUpdatedEvent(wrap(localVideoTrack), wrap(remoteVideoTrack));
    }

    public static CallErrorEvent error(RTCErrorEvent event) {
        // Copies id, name and description one-for-one into an ErrorCode; hangup below does the
        // same with the hangup event's fields.
        return new CallErrorEvent(new ErrorCode(event.getId(), event.getName(), event.getDescription()));
    }

    /**
     * Builds an endpoint from the identity and name in the gateway's current token, which is
     * parsed as a JwtToken on every call.
     */
    private static Endpoint getCallee(Gateway gateway) {
        final String token = gateway.getToken();
        final JwtToken jwtToken = new JwtToken(token);
        return new Endpoint(jwtToken.getIdentity(), jwtToken.getName());
    }

    public static CallHangupEvent hangup(RTCHangupEvent event) {
        return new CallHangupEvent(new ErrorCode(event.getId(), event.getName(), event.getDescription()));
    }

    public static IncomingCallEvent incomingCall(
        RTCIncomingCallEvent event,
        Gateway gateway,
        Context context,
        EventBus eventBus
    ) {
        // The gateway token is both parsed for the callee and passed on whole. The same customData
        // map goes to the call and to the returned event.
        DefaultIncomingCall call = new DefaultIncomingCall(
            event.getCallId(),
            event.getCorrelationId(),
            event.getCaller(),
            getCallee(gateway),
            context,
            event.getHasVideo(),
            event.getRecordingOptions(),
            event.getCustomData(),
            event.getSessionDescription(),
            gateway,
            eventBus,
            gateway.getToken()
        );
        return new IncomingCallEvent(call, event.getCustomData());
    }

    public static LocalVideoAddedEvent localVideoAdded(VideoTrack videoTrack) {
        return new LocalVideoAddedEvent(wrap(videoTrack));
    }

    public static RTCVideoTrack wrap(VideoTrack videoTrack) {
        // Null in gives null out; each non-null track gets a fresh RTCVideoTrack on every call.
        return videoTrack != null ? new RTCVideoTrack(videoTrack) : null;
    }
}

/*
 * Starts ActiveCallService and ActiveConferenceService with Intents. Each Intent carries an action
 * string taken from getValue() of CallAction or ConferenceAction, plus named extras. Every method
 * ends in Context.startService, so the service gets each Intent as a separate start command, in
 * call order. The extra keys here ("peer", "isVideo", "token", "call_type", "conferenceId", and
 * others) must match the keys the services read.
 */
package com.brarotro.webrtc.demo.activities.service;

import android.content.Context;
import android.content.Intent;

import app.calllog.CallType;

public class ServiceLauncher {

    public static void startCall(Context context, CallAction callAction) {
        // A status only: the service keeps the peer, isVideo, token and call type it was given.
        context.startService(new Intent(context, ActiveCallService.class).setAction(callAction.getValue()));
    }

    /**
     * Starts a call with its full setup. callType is stored by name() so it can be turned back
     * into the enum with valueOf; a null callType throws here.
     */
    public static void startCallService(Context context, CallAction callAction, String title,
                                        CallType callType, Boolean isVideo, String token) {
        Intent intent = new Intent(context, ActiveCallService.class);
        intent.setAction(callAction.getValue());
        intent.putExtra("peer", title);
        // Because isVideo is a Boolean object, Java picks the Serializable overload of putExtra,
        // so a null is stored as null instead of failing on unboxing.
        intent.putExtra("isVideo", isVideo);
        intent.putExtra("token", token);
        intent.putExtra("call_type", callType.name());
        context.startService(intent);
    }

    /**
     * Sends a full snapshot of the call state. The receiver can rebuild the call from this Intent
     * alone, without relying on an earlier start.
     */
    public static void updateCallService(Context context, CallAction callAction, boolean activeCallExists,
                                         boolean isIncomingCall, CallType callType, Boolean isVideo,
                                         String title, Long startTime, boolean isEstablished, int duration, String token) {
        Intent intent = new Intent(context, ActiveCallService.class);
        intent.setAction(callAction.getValue());
        intent.putExtra("isVideo", isVideo);
        intent.putExtra("isEstablished", isEstablished);
        intent.putExtra("peer", title);
        // startTime is a Long and goes in through the Serializable overload too, so a call that
        // has not started can pass null.
        intent.putExtra("startTime", startTime);
        intent.putExtra("duration", duration);
        intent.putExtra("activeCallExists", activeCallExists);
        intent.putExtra("isIncomingCall", isIncomingCall);
        intent.putExtra("token", token);
        intent.putExtra("call_type", callType.name());
        context.startService(intent);
    }

    /**
     * Both shortcuts leave conferenceId null; only the second one passes a token.
     */
    public static void startConference(Context context, ConferenceAction conferenceAction) {
        startConferenceService(context, conferenceAction, null, null);
    }

    public static void startConferenceWithToken(Context context, ConferenceAction conferenceAction, String token) {
        startConferenceService(context, conferenceAction, null, token);
    }

    public static void startConferenceService(Context context, ConferenceAction conferenceAction, String title, String token) {
        Intent intent = new Intent(context, ActiveConferenceService.class);
        intent.setAction(conferenceAction.getValue());
        // The title argument is stored under "conferenceId", not "peer".
        intent.putExtra("conferenceId", title);
        intent.putExtra("token", token);
        context.startService(intent);
    }

}

/*
 * Receives Firebase push messages and routes them into the RTC SDK. onMessageReceived stores the
 * payload's token in a field, then hands call pushes to the SDK with a listener that ends in
 * handleIncomingCall, and conference-invite pushes to the SDK's invite handler. Each path starts
 * the matching background service and, when the app is visible, an activity. The token field is
 * shared state: each push overwrites it, and listeners, service updates and activity intents read
 * whatever value it holds when they run.
 */
package com.brarotro.webrtc.demo.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;

import app.calllog.CallType;
import app.logging.TimestampedLogger;
import app.settings.SettingsStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brarotro.webrtc.demo.activities.ActiveCallActivity;
import com.brarotro.webrtc.demo.activities.ConferenceActivity;
import com.brarotro.webrtc.demo.activities.service.CallAction;
import com.brarotro.webrtc.demo.activities.service.ConferenceAction;
import com.brarotro.webrtc.demo.activities.service.ServiceLauncher;
import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.IncomingCall;
import com.brarotro.webrtc.sdk.api.conference.ConferenceInvite;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.call.CallErrorEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingCallEvent;
import com.brarotro.webrtc.sdk.impl.event.DefaultCallEventListener;

import java.util.Map;

public class FcmService extends FirebaseMessagingService {

    private static final TimestampedLogger LOGGER = TimestampedLogger.forName(FcmService.class.getName());

    /**
     * Payload key and intent extra name for the token passed on to services and activities.
     */
    public static final String TOKEN = "token";
    /**
     * Set by each push and read later by listeners and intent builders, so a newer push changes
     * the value they see.
     */
    private String token;

    /**
     * Attaches the error/hangup listener first. It then starts the call service only when an
     * active call exists that is not FINISHED.
     */
    private void handleIncomingCall(Context context, IncomingCallEvent event) {
        IncomingCall incomingCall = event.getIncomingCall();

        String identity = incomingCall.source().getIdentity();
        boolean isVideo = incomingCall.hasRemoteVideo();
        // The start time is captured once here. Establishment and duration are read when the call
        // ends, so the CALL_FINISHED updates below report the values at hangup.
        long startTime = incomingCall.startTime().getTime();

        // Error and hangup send the same CALL_FINISHED update; a non-null establishTime is passed
        // as the flag for an established call.
        incomingCall.setEventListener(new DefaultCallEventListener() {
            @Override
            public void onError(CallErrorEvent callErrorEvent) {
                ServiceLauncher.updateCallService(context, CallAction.CALL_FINISHED, true, true, CallType.WEBRTC, isVideo, identity, startTime, incomingCall.establishTime() != null, incomingCall.duration(), token);
            }

            @Override
            public void onHangup(CallHangupEvent callHangupEvent) {
                ServiceLauncher.updateCallService(context, CallAction.CALL_FINISHED, true, true, CallType.WEBRTC, isVideo, identity, startTime, incomingCall.establishTime() != null, incomingCall.duration(), token);
            }
        });

        Call activeCall = BrarotroRTC.getActiveCall();
        // With no active call, or one already FINISHED, the listener stays attached but no service
        // or screen is started.
        if (activeCall == null || activeCall.status().equals(CallStatus.FINISHED)) {
            return;
        }

        ServiceLauncher.startCallService(context, CallAction.INCOMING_CALL_START, identity, CallType.WEBRTC, isVideo, token);

        // The call screen opens when the app is visible or auto-answer is on; otherwise only the
        // call service runs.
        if (isAppInForeground() || isAutoAnswerEnabled()) {
            showIncomingCall();
        }
    }

    /**
     * Builds the invite listener; on expiry it sends CONFERENCE_INVITE_EXPIRED to the conference
     * service.
     */
    private ConferenceInviteEventListener conferenceInviteEventListener(Context context) {
        return new ConferenceInviteEventListener() {
            @Override
            public void onExpired() {
                ServiceLauncher.startConference(context, ConferenceAction.CONFERENCE_INVITE_EXPIRED);
            }
        };
    }

    private IncomingCallEventListener incomingCallEventListener(Context context) {
        // Adapts handleIncomingCall to the SDK listener type, capturing the application context.
        return event -> handleIncomingCall(context, event);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LOGGER.info("Received push with keys: " + remoteMessage.getData().keySet());

        debugLogs();

        Map<String, String> payload = remoteMessage.getData();
        // A push without the token key sets the field to null.
        token = payload.get(TOKEN);
        Context context = getApplicationContext();

        // Call pushes are checked first, so a payload flagged for both is treated as a call; one
        // flagged for neither is only logged.
        if (BrarotroRTC.isIncomingCall(payload)) {
            BrarotroRTC.handleIncomingCall(payload, context, incomingCallEventListener(context));
        } else if (BrarotroRTC.isConferenceInvite(payload)) {
            ConferenceInvite conferenceInvite = BrarotroRTC.handleConferenceInvite(payload, context, conferenceInviteEventListener(context));
            // A null invite from the SDK means no service start and no screen.
            if (conferenceInvite != null) {
                ServiceLauncher.startConferenceWithToken(context, ConferenceAction.CONFERENCE_INVITE_RECEIVED, token);

                if (isAppInForeground()) {
                    showConferenceInvite();
                }
            }
        }
    }

    /**
     * Logs power-save state, and doze state only on API level M or later, where isDeviceIdleMode
     * exists.
     */
    private void debugLogs() {
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);

        LOGGER.info("Power save: " + powerManager.isPowerSaveMode());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LOGGER.info("Doze mode: " + powerManager.isDeviceIdleMode());
        }
    }

    /**
     * Reads this process's importance from the system; only FOREGROUND or VISIBLE count, so a
     * process running just a service returns false.
     */
    private boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(runningAppProcessInfo);
        return (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    private boolean isAutoAnswerEnabled() {
        // A new SettingsStore is built over these private preferences on every check, so the value
        // current at call arrival is used.
        SharedPreferences preferences = getSharedPreferences("webrtc-demo-settings", MODE_PRIVATE);
        SettingsStore settingsStore = new SettingsStore(preferences);

        return settingsStore.isAutoAnswer();
    }

    /**
     * NEW_TASK is needed to start an activity from a service context; CLEAR_TASK with it starts
     * the call screen in a fresh task, and the token travels as an extra.
     */
    private void showIncomingCall() {
        Intent callIntent = new Intent(getApplicationContext(), ActiveCallActivity.class);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callIntent.putExtra(TOKEN, token);
        startActivity(callIntent);
    }

    /**
     * Same flags and token extra as showIncomingCall, aimed at the conference screen.
     */
    private void showConferenceInvite() {
        Intent callIntent = new Intent(getApplicationContext(), ConferenceActivity.class);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callIntent.putExtra(TOKEN, token);
        startActivity(callIntent);
    }
}

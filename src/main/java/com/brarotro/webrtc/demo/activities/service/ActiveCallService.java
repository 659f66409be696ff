/*
 * Runs as a started service that follows one call through CallAction intents. It shows and updates
 * the call notification, plays the incoming ringtone and vibration or the outgoing ringback, and
 * holds a proximity wake lock for audio calls. Intents that carry call_type replace the stored
 * token, peer, video flag and call type, and later status-only intents reuse those values.
 * CALL_FINISHED tears all of this down, writes a call log entry built from the intent's extras,
 * and posts a missed-call notification for unanswered incoming calls. onCreate prepares the
 * settings, vibrator, wake lock, notification channel and per-user call log that the other methods
 * use.
 */
package com.brarotro.webrtc.demo.activities.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import demo.client.app.core.audio.AudioRouter;
import app.calllog.CallDirection;
import app.calllog.CallLogStore;
import app.calllog.CallType;
import app.calllog.SqliteCallLogStore;
import app.logging.TimestampedLogger;
import app.settings.SettingsStore;

import com.brarotro.webrtc.demo.activities.CallLogEntry;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.CallStatus;

import java.io.IOException;
import java.util.Locale;

public class ActiveCallService extends Service {

    private static final TimestampedLogger LOG =
        TimestampedLogger.forName(ActiveCallService.class.getName());
    private NotificationManager notificationManager;
    private String token;
    private ProximityWakeLock wakeLock;
    private MediaPlayer ringtonePlayer;
    private MediaPlayer ringbackPlayer;
    private SettingsStore settings;
    private String peer;
    /**
     * Boxed and set only by an intent carrying call_type; the checks in onStartCommand unbox it.
     */
    private Boolean isVideo;
    private AudioManager audioManager;
    private AudioRouter vibrator;
    private CallLogStore callHistory;
    private CallType callType;

    /**
     * Channel sound is off because tones are played here through MediaPlayer. The old "BrarotroRTC"
     * channel is deleted so only the new id remains.
     */
    private void createNotificationChannel(NotificationManager manager) {
        NotificationChannel channel = new NotificationChannel(
            "BrarotroRTC1.1",
            "BrarotroRTC1.1",
            NotificationManager.IMPORTANCE_HIGH
        );
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setSound(null, null);
        manager.deleteNotificationChannel("BrarotroRTC");
        manager.createNotificationChannel(channel);
    }

    /**
     * One unviewed missed call gives a notification naming the peer and the media type. More calls
     * give a count with no peer, for example "3 missed calls". Id 2 makes each new notification
     * replace the previous one.
     */
    private void showMissedCallNotification() {
        int missedCallsCount = callHistory.countUnviewedMissed(20);
        Notification notification;

        if (missedCallsCount == 1) {
            String type = isVideo ? "video" : "audio";
            String message = "Missed " + type + " call";
            notification = CallNotifications.callLogNotification(this, peer, message, token);
        } else {
            String message = String.format(Locale.getDefault(),
                                           "%d missed calls",
                                           missedCallsCount);
            notification = CallNotifications.callLogNotification(this, message, null, token);
        }

        notificationManager.notify(2, notification);
    }

    /**
     * Uses the same id 1 as the foreground notification, so it changes that notification's status
     * in place.
     */
    private void showRingingNotification(String status) {
        Notification notification =
            CallNotifications.activeCallNotification(this, peer, status, token);
        notificationManager.notify(1, notification);
    }

    private void startForegroundCall(String status) {
        LOG.info("Starting service...");
        startForeground(1,
                        CallNotifications.activeCallNotification(getApplicationContext(), peer, status, token));
    }

    /**
     * Any previous ringback player is released first, so repeated CALL_RINGING intents keep a
     * single looping tone on the voice-call stream. A resource error is only logged, and the call
     * continues with no tone.
     */
    private void startRingback() {
        if (ringbackPlayer != null) {
            releaseRingback();
        }

        ringbackPlayer = new MediaPlayer();
        ringbackPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        ringbackPlayer.setLooping(true);

        try (AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.ringback)) {
            ringbackPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                         afd.getLength());
            ringbackPlayer.prepare();
            ringbackPlayer.start();
        } catch (IOException e) {
            LOG.info("Error starting ringback tone");
        }
    }

    /**
     * Vibration runs in every ringer mode except silent, and the ringtone plays only in normal
     * mode, each also gated by its setting. In vibrate mode with both settings on, the phone
     * vibrates without sound. MediaPlayer.create returns null when the ringtone can't be opened,
     * and that case is skipped.
     */
    private void startRingtone() {
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        int ringMode = audioManager.getRingerMode();

        if (ringMode != AudioManager.RINGER_MODE_SILENT && settings.isUseVibration()) {
            vibrator.start();
        }

        if (ringMode == AudioManager.RINGER_MODE_NORMAL && settings.isUseRinging()) {
            ringtonePlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);

            if (ringtonePlayer != null) {
                ringtonePlayer.start();
                ringtonePlayer.setLooping(true);
            }
        }
    }

    private void stopService() {
        LOG.info("Stopping service...");
        stopForeground(true);
        stopSelf();
    }

    private void releaseRingback() {
        if (ringbackPlayer != null) {
            ringbackPlayer.release();
            ringbackPlayer = null;
        }
    }

    /**
     * Resets the audio mode to normal even when nothing was started, so the accept, decline and
     * finish paths can all call it.
     */
    private void stopRingtone() {
        audioManager.setMode(AudioManager.MODE_NORMAL);

        if (settings.isUseVibration() && vibrator != null) {
            vibrator.stop();
        }

        if (settings.isUseRinging() && (ringtonePlayer != null && ringtonePlayer.isPlaying())) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
    }

    /**
     * With an active call, the entry takes the given start time and duration and an incoming or
     * outgoing direction. Without one, it is stamped with the current time, duration 0 and UNKNOWN
     * direction. For example, an unanswered incoming call with activeCallExists true keeps its
     * startTime, the intent's duration and answered 0. Every entry starts unviewed.
     */
    private CallLogEntry buildCallRecord(
        boolean activeCallExists,
        boolean isIncomingCall,
        Long startTime,
        boolean answered,
        int callDuration
    ) {
        CallLogEntry record = new CallLogEntry();

        record.setPeer(peer);
        record.setType(callType);
        record.setVideo(isVideo ? 1 : 0);
        record.setAnswered(answered ? 1 : 0);
        record.setViewed(0);

        CallDirection callDirection;

        if (activeCallExists) {
            record.setTimestamp(startTime);
            record.setDuration(callDuration);
            callDirection = isIncomingCall ? CallDirection.INCOMING_CALL :
                CallDirection.OUTGOING_CALL;
        } else {
            record.setTimestamp(System.currentTimeMillis());
            record.setDuration(0);
            callDirection = CallDirection.UNKNOWN;
        }

        record.setDirection(callDirection);

        return record;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the call log opened in onCreate.
        callHistory.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started through intents; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An action that matches no CallAction returns before any stored value is touched.
        final CallAction callAction = CallAction.fromValue(intent.getAction());

        if (callAction == null) {
            return START_NOT_STICKY;
        }

        String status;
        // A status-only start (ServiceLauncher.startCall) has no extras and keeps the call's values.
        if (intent.hasExtra("call_type")) {
            token = intent.getStringExtra("token");
            peer = intent.getStringExtra("peer");
            isVideo = intent.getBooleanExtra("isVideo", false);
            // valueOf throws on an unknown call_type.
            callType = CallType.valueOf(intent.getStringExtra("call_type"));
        }

        switch (callAction) {
            case INCOMING_CALL_START:
                Call call = BrarotroRTC.getActiveCall();

                // Ringing and the foreground notification start only while the SDK still holds an
                // unfinished call; an audio call still reaches the wake lock either way.
                if (call != null && !call.status().equals(CallStatus.FINISHED)) {
                    status = "Incoming " + (isVideo ? "video" : "audio") + " call";
                    startForegroundCall(status);
                    startRingtone();
                }

                if (!isVideo) {
                    break;
                }
                return START_NOT_STICKY;
            case INCOMING_CALL_ACCEPTED:
            case INCOMING_CALL_DECLINED:
                stopRingtone();
                return START_NOT_STICKY;
            case OUTGOING_CALL_START:
                startForegroundCall("Calling...");
                if (!isVideo) {
                    break;
                }
                return START_NOT_STICKY;
            case CALL_RINGING:
                // PSTN calls get no local ringback tone, only the notification update.
                if (callType != CallType.PSTN) {
                    startRingback();
                }
                showRingingNotification("Ringing...");
                return START_NOT_STICKY;
            case CALL_EARLY_MEDIA:
                // Early media drops the local ringback, while the notification still reads
                // Ringing.
                releaseRingback();
                showRingingNotification("Ringing...");
                return START_NOT_STICKY;
            case CALL_ESTABLISHED:
                releaseRingback();
                showRingingNotification("In a call");
                return START_NOT_STICKY;
            case CALL_FINISHED:
                // Everything started for the call is released before the log entry is written; the
                // remaining extras come from this same intent.
                stopRingtone();
                releaseRingback();
                stopService();
                wakeLock.release();

                boolean isEstablished = intent.getBooleanExtra("isEstablished", false);
                boolean activeCallExists = intent.getBooleanExtra("activeCallExists", false);
                boolean isIncomingCall = intent.getBooleanExtra("isIncomingCall", false);
                int callDuration = intent.getIntExtra("duration", 0);
                long startTime = intent.getLongExtra("startTime", 0);

                CallLogEntry record = buildCallRecord(activeCallExists,
                                                      isIncomingCall,
                                                      startTime,
                                                      isEstablished,
                                                      callDuration);
                callHistory.add(record);

                // An incoming call that was never established counts as missed.
                if (isIncomingCall && !isEstablished) {
                    showMissedCallNotification();
                }
                return START_NOT_STICKY;
            default:
                return START_NOT_STICKY;
        }

        // Only the start of an audio call gets here
        wakeLock.acquire();

        return START_NOT_STICKY;
    }

    /**
     * Sets up every field that onStartCommand uses; the call log is opened for the stored
     * username.
     */
    @Override
    public void onCreate() {
        SharedPreferences loginPreferences = getSharedPreferences(
            "webrtc-demo-login",
            Context.MODE_PRIVATE
        );
        SharedPreferences settingsSharedPreferences = getSharedPreferences(
            "webrtc-demo-settings",
            Context.MODE_PRIVATE
        );
        settings = new SettingsStore(settingsSharedPreferences);
        vibrator = AudioRouter.getInstance(this);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = new ProximityWakeLock(powerManager);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager);
        }

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        String username = loginPreferences.getString("username", "");
        callHistory = new SqliteCallLogStore(this, 20, username);
    }
}

/*
 * Runs as a started service for conference events, keyed by ConferenceAction intents. It starts or
 * updates a notification with id 2, and rings and vibrates for an incoming invite. It stops that
 * audio when the invite is accepted, declined or expired, and plays one-shot tones when other
 * users join or leave. Declined, expired and left end the service, while acceptance keeps it
 * running. Each intent's token extra replaces the stored token used in the notifications.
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
import android.provider.Settings;

import demo.client.app.core.audio.AudioRouter;
import app.logging.TimestampedLogger;
import app.settings.SettingsStore;

import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.conference.Conference;
import com.brarotro.webrtc.sdk.api.conference.ConferenceInvite;

import java.io.IOException;

public class ActiveConferenceService extends Service {

    private static final TimestampedLogger LOG =
        TimestampedLogger.forName(ActiveCallService.class.getName());
    private NotificationManager notificationManager;
    private String token;
    private MediaPlayer ringtonePlayer;
    private SettingsStore settings;
    private AudioManager audioManager;
    private AudioRouter vibrator;
    private MediaPlayer leftPlayer;
    private MediaPlayer joinedPlayer;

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
     * Releases the previous join player, then builds a fresh non-looping player on the voice-call
     * stream, so at most one join tone player is held. A resource error is only logged.
     */
    private void playUserJoined() {
        if (joinedPlayer != null) {
            releaseJoinedPlayer();
        }

        joinedPlayer = new MediaPlayer();
        joinedPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        joinedPlayer.setLooping(false);

        try (AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.user_joined)) {
            joinedPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                       afd.getLength());
            joinedPlayer.prepare();
            joinedPlayer.start();
        } catch (IOException e) {
            LOG.info("Error starting user joined audio tone");
        }
    }

    /**
     * Same steps as playUserJoined but with the user_left tone and its own player, so a join tone
     * and a leave tone can overlap.
     */
    private void playUserLeft() {
        if (leftPlayer != null) {
            releaseLeftPlayer();
        }

        leftPlayer = new MediaPlayer();
        leftPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        leftPlayer.setLooping(false);

        try (AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.user_left)) {
            leftPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                                     afd.getLength());
            leftPlayer.prepare();
            leftPlayer.start();
        } catch (IOException e) {
            LOG.info("Error starting user left audio tone");
        }
    }

    /**
     * Shares id 2 with the foreground notification, so it updates that notification, titled with
     * the active conference's id. Nothing changes when the SDK has no active conference.
     */
    private void showConferenceNotification(String status) {
        Conference conference = BrarotroRTC.getActiveConference();

        if (conference != null) {
            Notification notification =
                CallNotifications.conferenceNotification(this, conference.id(), status, token);
            notificationManager.notify(2, notification);
        }
    }

    /**
     * peer becomes the notification title: the caller's identity for an invite, or the conference
     * id when joining.
     */
    private void startForegroundConference(String peer, String status) {
        LOG.info("Starting service...");
        startForeground(2,
                        CallNotifications.conferenceNotification(getApplicationContext(), peer, status, token));
    }

    /**
     * Same gating as the call service's ringtone: vibration unless the ringer is silent, and sound
     * only in normal mode, each behind its setting.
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

    /**
     * Restores normal audio mode and stops vibration and the looping ringtone; the ringtone is
     * released and cleared only while it is still playing.
     */
    private void stopAudio() {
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

    private void releaseJoinedPlayer() {
        if (joinedPlayer != null) {
            joinedPlayer.release();
            joinedPlayer = null;
        }
    }

    private void releaseLeftPlayer() {
        if (leftPlayer != null) {
            leftPlayer.release();
            leftPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Only the tone players are released here; the ringtone is handled by stopAudio.
        super.onDestroy();
        releaseJoinedPlayer();
        releaseLeftPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final ConferenceAction conferenceAction = ConferenceAction.fromValue(intent.getAction());

        if (conferenceAction == null) {
            return START_NOT_STICKY;
        }

        // Read on every intent, so an intent without a token extra leaves the token null.
        token = intent.getStringExtra("token");

        switch (conferenceAction) {
            case CONFERENCE_INVITE_RECEIVED:
                ConferenceInvite activeConferenceInvite = BrarotroRTC.getActiveConferenceInvite();

                // Without an active invite in the SDK, nothing rings and the service is not put in
                // the foreground.
                if (activeConferenceInvite != null) {
                    String peer = activeConferenceInvite.caller().getIdentity();
                    String status = String.format("Invited you to join conference room: %s",
                                                  activeConferenceInvite.id());
                    startForegroundConference(peer, status);
                    startRingtone();
                }
                break;
            case JOINED_CONFERENCE:
                showConferenceNotification("In a conference");
                break;
            // There is no break after stopAudio, so declined and expired fall through and also
            // stop the service, while LEFT_CONFERENCE only stops it.
            case CONFERENCE_INVITE_DECLINED:
            case CONFERENCE_INVITE_EXPIRED:
                stopAudio();
            case LEFT_CONFERENCE:
                stopService();
                break;
            // Ringing stops, but the service keeps running for the conference that follows.
            case CONFERENCE_INVITE_ACCEPTED:
                showConferenceNotification("Conference invite accepted");
                stopAudio();
                break;
            case CONFERENCE_CALL_START:
                // The conferenceId extra becomes the notification title and is null if the intent
                // lacks it.
                String id = intent.getStringExtra("conferenceId");
                startForegroundConference(id, "Joining conference...");
                break;
            case USER_JOINED_CONFERENCE:
                playUserJoined();
                break;
            case USER_LEFT_CONFERENCE:
                // Falls into the empty default, which does nothing more.
                playUserLeft();
            default:
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        SharedPreferences settingsSharedPreferences = getSharedPreferences(
            "webrtc-demo-settings",
            Context.MODE_PRIVATE
        );
        settings = new SettingsStore(settingsSharedPreferences);
        vibrator = AudioRouter.getInstance(this);
        audioManager = (AudioManager) getApplicationContext().getSystemService(
            Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notificationManager);
        }
    }
}

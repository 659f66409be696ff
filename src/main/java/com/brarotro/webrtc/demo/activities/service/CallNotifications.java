/*
 * Builds the Android notifications for the call and conference screens and for the call log; the
 * caller posts them. Each public method makes an Intent for one screen, adds the token extra, and
 * hands it to buildCallNotification with fixed flags. The call and conference notifications are
 * ongoing, do not auto-cancel and may open full-screen. The call log notification can be swiped
 * away, clears itself when tapped and opens MainActivity on the call log tab.
 */
package com.brarotro.webrtc.demo.activities.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brarotro.webrtc.demo.activities.ActiveCallActivity;
import com.brarotro.webrtc.demo.activities.ConferenceActivity;
import com.brarotro.webrtc.demo.activities.DemoSection;
import com.brarotro.webrtc.demo.activities.MainActivity;
import com.brarotro.webrtc.demo.android.R;

public class CallNotifications {

    /**
     * CLEAR_TOP makes a tap close any activities stacked above an existing ConferenceActivity, so
     * the user lands on the running conference.
     */
    static Notification conferenceNotification(Context context, String title, String message, String token) {
        Intent notificationIntent = new Intent(context, ConferenceActivity.class);
        notificationIntent.putExtra("token", token);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return buildCallNotification(context, title, message, notificationIntent, true, false, true).build();
    }

    static Notification activeCallNotification(Context context, String title, String message, String token) {
        Intent notificationIntent = new Intent(context, ActiveCallActivity.class);
        notificationIntent.putExtra("token", token);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return buildCallNotification(context, title, message, notificationIntent, true, false, true).build();
    }

    /**
     * SINGLE_TOP means that if MainActivity is already on top, the intent goes to that instance
     * instead of starting a second one; the tab extra carries the CALL_LOG enum name.
     */
    static Notification callLogNotification(Context context, String title, String message, String token) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("tab", DemoSection.CALL_LOG.name());
        notificationIntent.putExtra("token", token);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return buildCallNotification(context, title, message, notificationIntent, false, true, false).build();
    }

    /**
     * Returns the builder rather than a Notification so the wrappers can call build() themselves.
     * The ongoing, autoCancel and fullScreen flags are the only things that differ between the
     * three kinds.
     */
    private static NotificationCompat.Builder buildCallNotification(
            Context context, String title, String message, Intent intent, boolean ongoing, boolean autoCancel,
            boolean fullScreen
    ) {
        // Request code 0 with FLAG_UPDATE_CURRENT means that pending intents aimed at the same
        // activity are treated as one. Extras play no part in that match, so a newer notification
        // replaces the older one's token.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // On API 26 and up, a notification channel with this id must exist, or the notification is
        // not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "BrarotroRTC1.1");
        builder.setSmallIcon(R.drawable.webrtc_icon);
        builder.setOngoing(ongoing);
        builder.setAutoCancel(autoCancel);
        builder.setContentTitle(title);
        builder.setContentText(message);
        // The maximum priority together with the call category lets older releases show a heads-up
        // banner, since they read the priority instead of a channel importance.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setCategory(NotificationCompat.CATEGORY_CALL);
        // Full-screen only from API 29 up and only when asked. A tap opens the same PendingIntent
        // either way.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && fullScreen) {
            builder.setFullScreenIntent(contentIntent, true);
        }
        builder.setContentIntent(contentIntent);
        return builder;
    }

}

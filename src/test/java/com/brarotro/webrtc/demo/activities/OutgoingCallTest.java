/*
 * Drives the signed-in app through outgoing calls in Robolectric. A SignedInApp signs alice in,
 * and a ScriptedPeer on the same PlatformServer plays the callee's signalling side. Each test
 * places a call from the main screen and checks the call screen, the notification, the media
 * buttons and the call log. Control alternates: the app acts, app.until waits for the UI or
 * signalling to catch up, then the peer awaits or sends a message. The peer is closed by
 * try-with-resources before the call log or sign-out checks.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import app.calllog.CallDirection;
import app.calllog.CallType;
import app.calllog.SqliteCallLogStore;
import com.brarotro.webrtc.demo.Device;
import com.brarotro.webrtc.demo.activities.settings.SettingsActivity;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.event.call.NetworkQuality;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import stubs.platform.ScriptedPeer;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {

    /**
     * Reads the drawable resource the floating button's current icon was created from, so a toggle
     * can be checked by its icon; the cast throws if the view is not a FloatingActionButton.
     */
    private static int icon(View button) {
        return shadowOf(((FloatingActionButton) button).getDrawable()).getCreatedFromResId();
    }

    /** Bob answers the call he is offered. */
    private static JsonObject answer(ScriptedPeer bob) throws InterruptedException {
        JsonObject call = bob.await("call");
        // Blocks until the app's call message arrives, then accepts it with the same callId and
        // correlationId and an SDP answer built from the app's offer; the returned message lets
        // later replies reuse those ids.
        bob.send("action", "call_response", "callId", call.get("callId"), "correlationId", call.get("correlationId"),
                "status", "accept", "description", ScriptedPeer.answer(call.getAsJsonObject("description")));
        return call;
    }

    @Test
    public void callToAnOnlinePeerRingsIsAnsweredTogglesItsMediaAndIsLogged() throws Exception {
        SignedInApp app = new SignedInApp("alice");
        // Counts capture threads before the call, so the end of the test checks that every thread
        // started for this call is gone, not that none exist at all.
        long captureThreads = Device.threads("VideoCaptureThread");
        try (ScriptedPeer bob = ScriptedPeer.connect(app.platform, "bob")) {
            // The call screen is only created here, so its first status, Calling, is read before
            // shown() starts and resumes it.
            ActivityController<ActiveCallActivity> placing = app.call(DemoSection.WEBRTC, "bob", false);
            TextView status = placing.get().findViewById(R.id.call_status);
            assertEquals(placing.get().getString(R.string.calling), status.getText().toString());
            ActiveCallActivity screen = SignedInApp.shown(placing);

            // Notification id 1 is checked only after the status has reached Ringing.
            app.until(() -> status.getText().toString().equals(screen.getString(R.string.ringing)));
            NotificationManager notifications = (NotificationManager) app.application.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("bob", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());
            // A tap on it opens the call screen.
            assertEquals(ActiveCallActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());
            // Answering through the peer switches the screen to running-call controls: the
            // chronometer shows, the status line is hidden, and mute and video buttons appear.
            JsonObject call = answer(bob);
            Chronometer timer = screen.findViewById(R.id.call_duration);
            app.until(() -> timer.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, status.getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.mute_btn).getVisibility());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.toggle_video_btn).getVisibility());

            View mute = screen.findViewById(R.id.mute_btn);
            View speaker = screen.findViewById(R.id.speakerphone_btn);
            View video = screen.findViewById(R.id.toggle_video_btn);
            // Each click flips one toggle, and the icons then show the new state: microphone off,
            // speaker on, and video_camera on the video button.
            mute.performClick();
            speaker.performClick();
            video.performClick();
            assertEquals(R.drawable.mic_off_icon, icon(mute));
            assertEquals(R.drawable.speakerphone_on_icon, icon(speaker));
            assertEquals(R.drawable.video_camera, icon(video));
            // Turning video on renegotiates: the app sends updating_call with a new offer, and the
            // peer's update_call carrying the matching answer completes it, after which the local
            // preview becomes visible.
            JsonObject update = bob.await("updating_call");
            bob.send("action", "update_call", "callId", call.get("callId"), "correlationId", call.get("correlationId"),
                    "description", ScriptedPeer.answer(update.getAsJsonObject("description")));
            app.until(() -> screen.findViewById(R.id.local_video).getVisibility() == View.VISIBLE);
            // The flip is checked on the SDK's active call, whose camera orientation becomes BACK.
            screen.findViewById(R.id.flip_camera_btn).performClick();
            assertEquals(VideoOptions.CameraOrientation.BACK, BrarotroRTC.getActiveCall().cameraOrientation());

            // Hangup reaches the peer as a hangup message, and the screen then finishes without
            // further input.
            screen.findViewById(R.id.hangup).performClick();
            bob.await("hangup");
            app.until(screen::isFinishing);
            // Capture stopped for each camera, and with it its thread.
            app.until(() -> Device.threads("VideoCaptureThread") == captureThreads);
        }
        // The call log is read only after the peer has disconnected; its single entry is the call
        // to bob, with answered set to 1.
        app.main.tabLayout.getTabAt(DemoSection.CALL_LOG.getCode()).select();
        ListView log = app.main.findViewById(R.id.callLogList);
        app.until(() -> log.getAdapter() != null && log.getAdapter().getCount() == 1);
        CallLogEntry entry = (CallLogEntry) log.getAdapter().getItem(0);
        assertEquals("bob", entry.getPeer());
        assertEquals(1, entry.getAnswered());
    }

    @Test
    public void placementsTheSdkRejectsShowItsErrorOnTheCallScreen() throws Exception {
        SignedInApp app = new SignedInApp("alice");
        // The destination ab is refused before any signalling, so the screen shows the error
        // reason with Close in place of Hangup.
        ActiveCallActivity screen = SignedInApp.shown(app.call(DemoSection.WEBRTC, "ab", false));
        assertEquals(screen.getString(R.string.error_reason, "Invalid destination."),
                ((TextView) screen.findViewById(R.id.call_status)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.close).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.hangup).getVisibility());

        // With the camera denied, a video call to a valid peer fails on the missing permission;
        // the test first waits until the video call button is enabled before clicking it.
        shadowOf(app.application).denyPermissions(Manifest.permission.CAMERA);
        app.until(() -> app.main.findViewById(R.id.call_video).isEnabled());
        ActiveCallActivity video = SignedInApp.shown(app.call(DemoSection.WEBRTC, "bob", true));
        assertEquals(video.getString(R.string.error_reason, "Missing permission: " + Manifest.permission.CAMERA),
                ((TextView) video.findViewById(R.id.call_status)).getText().toString());
        // This error screen then finishes without any click.
        app.until(video::isFinishing);
    }

    @Test
    public void aPoorPeerNetworkIsShownAndMediaStatsFollowTheHangupWhenSet() throws Exception {
        SignedInApp app = new SignedInApp("alice");
        // The media stats setting is switched on before the call, so after the hangup the screen
        // shows stats and stays open.
        app.flip(SettingsActivity.class, "settingsMediaStats");
        ActiveCallActivity screen;
        try (ScriptedPeer bob = ScriptedPeer.connect(app.platform, "bob")) {
            screen = SignedInApp.shown(app.call(DemoSection.WEBRTC, "bob", false));
            JsonObject call = answer(bob);
            app.until(() -> screen.findViewById(R.id.call_duration).getVisibility() == View.VISIBLE);
            // BAD, which the local quality also is until its first sample, is the peer's news all the same.
            bob.send("action", "info", "callId", call.get("callId"), "correlationId", call.get("correlationId"),
                    "type", "remote_network_quality", "content", Map.of("networkQuality", NetworkQuality.BAD.getScore()));
            // The quality line becomes visible and names the remote network as the cause.
            TextView quality = screen.findViewById(R.id.network_quality_status);
            app.until(() -> quality.getVisibility() == View.VISIBLE);
            assertEquals(screen.getString(R.string.remote_network_quality), quality.getText().toString());

            Thread.sleep(500); // the stand-in's counters grow with the call's time
            screen.findViewById(R.id.hangup).performClick();
            // The stats panel must be visible before the peer disconnects; its texts are checked
            // once the connection is closed.
            app.until(() -> screen.findViewById(R.id.media_stats_layout).getVisibility() == View.VISIBLE);
        }
        assertEquals(screen.getString(R.string.media_stats), ((TextView) screen.findViewById(R.id.media_stats_title)).getText().toString());
        // Sent and received must each be at least 1 while lost may be 0, so a call that carried no
        // packets fails the match.
        assertTrue(((TextView) screen.findViewById(R.id.packets_details)).getText().toString().matches("Packets sent: [1-9]\\d*, received: [1-9]\\d*, lost: \\d+"));
        // Without the setting the screen closes 2 s after the hangup; with it, it waits for Close.
        Thread.sleep(2200);
        // An always-true condition makes until run the main looper and any pending service starts
        // once, so a close scheduled within the 2.2 s would already have happened.
        app.until(() -> true);
        assertFalse(screen.isFinishing());
        // Close is the way out here, and clicking it finishes the screen at once.
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCallLogRowCallsBackAndSignOutReturnsToTheLoginForm() throws Exception {
        SignedInApp app = new SignedInApp("alice");
        // Writes one incoming call from bob straight into alice's call log store, then closes that
        // store before the app reads the log.
        SqliteCallLogStore store = new SqliteCallLogStore(app.application, 20, "alice");
        store.add(new CallLogEntry(0, "bob", 1000, 30, CallDirection.INCOMING_CALL, CallType.WEBRTC, 1, 0, 1));
        store.close();
        app.main.tabLayout.getTabAt(DemoSection.CALL_LOG.getCode()).select();
        ListView log = app.main.findViewById(R.id.callLogList);
        app.until(() -> log.getChildCount() == 1);
        try (ScriptedPeer bob = ScriptedPeer.connect(app.platform, "bob")) {
            // The row's call-back button starts the call screen, which is built from the intent
            // the main screen started; the offer the peer then receives contains a video media
            // line.
            log.getChildAt(0).findViewById(R.id.call_from_log).performClick();
            ActiveCallActivity screen = SignedInApp.shown(SignedInApp.created(app.main, ActiveCallActivity.class));
            JsonObject call = bob.await("call");
            assertTrue(call.getAsJsonObject("description").get("sdp").getAsString().contains("m=video"));
            screen.findViewById(R.id.hangup).performClick();
            app.until(screen::isFinishing);
        }

        ((NavigationView) app.main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.sign_out, 0);
        assertTrue(app.main.isFinishing());
        LoginActivity login = SignedInApp.shown(SignedInApp.created(app.main, LoginActivity.class));
        app.until(() -> app.platform.deviceToken("alice") == null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.start_button).getVisibility());
        assertEquals("alice", ((TextView) login.findViewById(R.id.username)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

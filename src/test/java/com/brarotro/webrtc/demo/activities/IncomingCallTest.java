/*
 * Has bob, a scripted peer, call alice, whose app is signed in but is reached only by push. For
 * each call, ring sends an offer, feeds the pushes queued for the app's device token into the push
 * service and returns the call screen that opens. The tests then accept with audio or video, leave
 * the call unanswered, decline it or rely on auto-answer, checking both the screen and the
 * messages bob receives. callId is set by ring, so send must only be used after ring for the same
 * call.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.brarotro.webrtc.demo.activities.magic.MagicActivity;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.demo.service.FcmService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import stubs.platform.ScriptedPeer;

/** Calls to the signed-in user, who is offline: each reaches the app by push. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /**
     * These are minimal offer descriptions. VIDEO is AUDIO plus a video section, and ring chooses
     * the call action by comparing the offer against VIDEO.
     */
    private static final String AUDIO = "v=0\r\no=- 7 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 127.0.0.1\r\na=mid:0\r\na=sendrecv\r\na=rtpmap:111 opus/48000/2\r\n";
    private static final String VIDEO = AUDIO
            + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 127.0.0.1\r\na=mid:1\r\na=sendrecv\r\na=rtpmap:96 VP8/90000\r\n";

    private SignedInApp app;
    private ScriptedPeer bob;
    private String callId;

    @Before
    public void signIn() throws Exception {
        app = new SignedInApp("alice");
        // bob connects after alice signs in and is closed after every test.
        bob = ScriptedPeer.connect(app.platform, "bob");
    }

    @After
    public void close() {
        bob.close();
    }

    /** Bob calls; the push recorded for the app's device is delivered and opens the call screen. */
    private ActiveCallActivity ring(String sdp) throws Exception {
        // One fresh id serves as both call and correlation id, and send reuses it for every later
        // message of this call.
        callId = UUID.randomUUID().toString();
        bob.send("action", sdp.equals(VIDEO) ? "video_call" : "call", "callId", callId, "correlationId", callId,
                "destination", "alice", "description", Map.of("type", "offer", "sdp", sdp));
        // Waiting until bob sees ringing ensures the platform has handled the offer before its
        // pushes are collected.
        bob.await("ringing");
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        // A handler on the push service's logger captures its output, so each delivery can be
        // checked for the push's token.
        Logger fcmLog = Logger.getLogger(FcmService.class.getName());
        fcmLog.addHandler(handler);
        for (Map<String, String> push : app.platform.takePushes(app.deviceToken)) {
            Intent delivery = new Intent(app.application, FcmService.class);
            // Each push's key-value pairs become extras of the intent the service is started with.
            push.forEach(delivery::putExtra);
            Robolectric.buildService(FcmService.class, delivery).create().startCommand(0, 1);
            // The push is logged without its token.
            handler.flush();
            assertFalse(log.toString().contains(push.get("token")));
        }
        fcmLog.removeHandler(handler);
        // Returns the call screen that the push handling started.
        return SignedInApp.shown(SignedInApp.created(app.application, ActiveCallActivity.class));
    }

    private void send(String action, Object... keyValues) {
        // Puts the three fixed pairs for action, callId and correlationId first and appends the
        // caller's pairs; for example, send("hangup") yields a six-entry message.
        Object[] message = new Object[keyValues.length + 6];
        System.arraycopy(new Object[] {"action", action, "callId", callId, "correlationId", callId}, 0, message, 0, 6);
        System.arraycopy(keyValues, 0, message, 6, keyValues.length);
        bob.send(message);
    }

    private void established(ActiveCallActivity screen) throws Exception {
        app.until(() -> screen.findViewById(R.id.call_duration).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pushedCallsAreAcceptedWithAudioAndWithVideo() throws Exception {
        ActiveCallActivity screen = ring(AUDIO);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.incoming_call_actions_layout).getVisibility());
        // An audio offer shows the audio accept button but not the general accept button.
        assertEquals(View.GONE, screen.findViewById(R.id.accept_call).getVisibility());
        screen.findViewById(R.id.accept_audio_call).performClick();
        JsonObject answer = bob.await("call_response");
        assertTrue(answer.getAsJsonObject("description").get("sdp").getAsString().contains("m=audio"));
        established(screen);
        send("hangup");
        app.until(screen::isFinishing);

        ActiveCallActivity video = ring(VIDEO);
        video.findViewById(R.id.accept_call).performClick();
        bob.await("call_response");
        established(video);
        assertEquals(View.VISIBLE, video.findViewById(R.id.local_video).getVisibility());
        video.findViewById(R.id.hangup).performClick();
        bob.await("hangup");
    }

    @Test
    public void anUnansweredCallIsMissedAndADeclinedOneHangsUpTheCaller() throws Exception {
        ActiveCallActivity screen = ring(AUDIO);
        send("hangup");
        app.until(screen::isFinishing);
        app.backToMain();
        // The missed call leaves a badge of one on the call log tab.
        assertEquals(1, app.main.tabLayout.getTabAt(DemoSection.CALL_LOG.getCode()).getBadge().getNumber());
        Notification missed = shadowOf(app.application.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("bob", missed.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Missed audio call", missed.extras.getString(Notification.EXTRA_TEXT));

        ActiveCallActivity declined = ring(AUDIO);
        declined.findViewById(R.id.decline_call).performClick();
        // Declining sends bob a hangup whose status name reports the user as busy.
        assertEquals("EC_VOICE_USER_BUSY", bob.await("hangup").getAsJsonObject("status").get("name").getAsString());
    }

    @Test
    public void autoAnswerAcceptsByItself() throws Exception {
        // Auto-answer is switched on through the settingsAutoAnswer switch before the call
        // arrives, so no button is pressed.
        app.flip(MagicActivity.class, "settingsAutoAnswer");
        ActiveCallActivity screen = ring(AUDIO);
        bob.await("call_response");
        established(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.incoming_call_actions_layout).getVisibility());
        send("hangup");
        app.until(screen::isFinishing);
    }
}

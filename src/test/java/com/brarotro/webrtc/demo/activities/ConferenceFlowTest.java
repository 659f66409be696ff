/*
 * Runs whole conference flows: a join from the main screen's tab, other participants coming and
 * going, local camera and screen share, invites by push that are accepted, declined, expired or
 * closed, and a failed connection. setUp creates one ActiveConferenceService controller, and
 * runService feeds it every start the app requested, so tests can check the ordered action list.
 * Scripted peers are collected in peers and closed in tearDown, after any active conference has
 * been left and has stopped LEAVING. The SDK reports from its own threads, so assertions about
 * what it did go through Device.await, and screen updates need the main looper idled.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.brarotro.webrtc.demo.Device;
import com.brarotro.webrtc.demo.activities.service.ActiveConferenceService;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.demo.service.FcmService;
import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.impl.call.DefaultConference;
import com.brarotro.webrtc.sdk.api.conference.Conference;
import com.brarotro.webrtc.sdk.api.conference.ConferenceStatus;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.PeerConnection;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.platform.PlatformServer;
import stubs.platform.ScriptedPeer;

/**
 * Conferences through the app's screens and services, against the platform stand-in. The other
 * participants are scripted gateway clients.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceFlowTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One server is shared by all tests, so every test uses its own room name.
     */
    private PlatformServer platform;
    /**
     * Created once per test; runService only delivers start commands to it, so isStoppedBySelf
     * reflects this test's conference.
     */
    private ServiceController<ActiveConferenceService> service;
    /**
     * Each peer from participant is added here, so tearDown closes it even when a test fails
     * early.
     */
    private final List<ScriptedPeer> peers = new ArrayList<>();
    /**
     * Kept by inviteByPush so a test can take the invite screen through the rest of its lifecycle.
     */
    private ActivityController<ConferenceActivity> inviteScreen;

    @Before
    public void setUp() throws Exception {
        platform = PlatformServer.shared();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // Created here, before any test asks for it, so runService can deliver commands without
        // creating the service mid-flow.
        service = Robolectric.buildService(ActiveConferenceService.class).create();
    }

    @After
    public void tearDown() throws InterruptedException {
        // A conference left open would be the next test's active conference, so it is left and the
        // test waits until it is no longer LEAVING.
        Conference conference = BrarotroRTC.getActiveConference();
        if (conference != null) {
            conference.leave();
            // The SDK ends it once its last stats are in; the next test starts after that.
            Device.await(() -> conference.status() != ConferenceStatus.LEAVING);
        }
        peers.forEach(ScriptedPeer::close);
    }

    /** The offer of a scripted participant: one audio section. */
    private static JsonObject audioOffer() {
        JsonObject offer = new JsonObject();
        offer.addProperty("type", "offer");
        // A minimal session: one audio section with mid 0, sending and receiving, which is enough
        // for the gateway to accept the join.
        offer.addProperty("sdp", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 127.0.0.1\r\na=mid:0\r\na=sendrecv\r\n");
        return offer;
    }

    /** Joins from the Conference tab of the main screen, as alice. */
    private ConferenceActivity joinFromConferenceTab(String room, boolean muted, boolean video) {
        // The token signs the main screen in as alice, and each call builds a fresh main screen.
        Intent start = new Intent(context, MainActivity.class).putExtra("token", platform.token("alice"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        // The tab is chosen by the DemoSection's code, so the index follows that enum and not the
        // tab order in the layout.
        tabs.getTabAt(DemoSection.CONFERENCE.getCode()).select();
        ((EditText) main.findViewById(R.id.destination)).setText(room);
        ((SwitchMaterial) main.findViewById(R.id.mute_audio)).setChecked(!muted);
        main.findViewById(video ? R.id.call_video : R.id.call).performClick();
        // Tapping call or call_video starts the conference screen; its intent, with room and
        // options, is used to build that screen here.
        Intent conference = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ConferenceActivity.class, conference).setup().get();
    }

    /**
     * Waits until the screen shows the joined conference, as the user sees it before acting: the
     * SDK reports JOINED on its own thread before the screen's update reaches the main thread.
     */
    private static void joined(ConferenceActivity activity) throws InterruptedException {
        // Both conditions are needed: JOINED alone can come before the hidden status is posted,
        // and the screen alone does not show the SDK state.
        Device.await(() -> BrarotroRTC.getActiveConference().status() == ConferenceStatus.JOINED
                && activity.findViewById(R.id.conference_status).getVisibility() == View.GONE);
    }

    /** Starts the conference service as the app asked since the last call; returns the actions. */
    private List<String> runService() {
        List<String> actions = new ArrayList<>();
        // Drains every service start requested so far. Starts for other services are dropped, so a
        // later call sees only new ones.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ActiveConferenceService.class.getName().equals(intent.getComponent().getClassName())) {
                // The start id counts from 0 in delivery order, so the service sees the commands
                // as separate starts.
                service.withIntent(intent).startCommand(0, actions.size());
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    /** A scripted participant in the room. */
    private ScriptedPeer participant(String identity, String room) throws Exception {
        ScriptedPeer peer = ScriptedPeer.connect(platform, identity);
        peers.add(peer);
        // The call id is identity plus "-leg"; the tests reuse it later to mute, publish video or
        // leave as that participant.
        peer.send("action", "join_conference", "callId", identity + "-leg", "conferenceId", room, "description", audioOffer(), "muted", false);
        // Waits until the gateway has seated the peer, so the app finds it in the room when it
        // joins.
        peer.await("joined_conference");
        return peer;
    }

    /**
     * Bob, in the room, invites the app's user (alice); the push recorded for alice's device is
     * delivered through FcmService. Returns the screen the push opens.
     */
    private ConferenceActivity inviteByPush(ScriptedPeer bob, String room) throws Exception {
        Intent start = new Intent(context, MainActivity.class).putExtra("token", platform.token("alice"));
        // Opening the main screen signs alice in and registers this device for pushes.
        Robolectric.buildActivity(MainActivity.class, start).setup();
        // An earlier test's install may still be registered for alice: wait for this one's token.
        String deviceToken = FirebaseMessaging.getInstance().getToken().getResult();
        Device.await(() -> deviceToken.equals(platform.deviceToken("alice")));
        bob.send("action", "conference_invite", "conferenceId", room, "identity", "alice");
        List<Map<String, String>> pushes = new ArrayList<>();
        // addAll is true only when it added something, so the wait ends with the first batch of
        // pushes recorded for the device.
        Device.await(() -> pushes.addAll(platform.takePushes(deviceToken)));
        Intent push = new Intent(context, FcmService.class);
        // The push's data becomes the intent's extras, as a delivered message would carry them.
        pushes.get(0).forEach(push::putExtra);
        Robolectric.buildService(FcmService.class, push).create().startCommand(0, 1);
        // Handling the push must ask for exactly one service action, the received invite, and that
        // service in turn opens the invite screen.
        assertEquals(Arrays.asList("conference_invite_received"), runService());
        // The invite screen is started from the application context, so it is read from the
        // application's shadow and not from an activity.
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        inviteScreen = Robolectric.buildActivity(ConferenceActivity.class, screen).setup();
        return inviteScreen.get();
    }

    /** The invite's java.util.Timer would fire after 30 s: its one task is run now instead. */
    private static void expireInvite() {
        // The timer is private to the invite object, so it is reached by field name.
        Timer timer = ReflectionHelpers.getField(BrarotroRTC.getActiveConferenceInvite(), "inviteExpirationTimer");
        // java.util.Timer keeps its tasks in a heap array whose first task sits at index 1; the
        // invite schedules only the one.
        TimerTask expiry = ((TimerTask[]) ReflectionHelpers.getField(ReflectionHelpers.getField(timer, "queue"), "queue"))[1];
        // Cancelled first so the timer thread cannot run the same expiry a second time when its 30
        // s are up.
        expiry.cancel();
        expiry.run();
        // The expiry's screen and service updates are posted to the main looper and run here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button of a user in the users section, or null. */
    private static Button userButton(ConferenceActivity activity, String identity) {
        ViewGroup users = activity.findViewById(R.id.conference_users_layout);
        for (int i = 0; i < users.getChildCount(); i++) {
            // Every child of the users section is a Button, one per participant, labelled with the
            // identity; the cast throws on any other view.
            Button button = (Button) users.getChildAt(i);
            if (identity.equals(button.getText().toString())) {
                return button;
            }
        }
        // null, not an exception, so waits can poll for a user to appear or go.
        return null;
    }

    /** The streams the others are offered next, as user:type pairs. */
    private static String nextStreams(ScriptedPeer peer, String event) throws InterruptedException {
        List<String> streams = new ArrayList<>();
        // Blocks until the peer's next event of that name and lists its streams in the order the
        // message gives them; an empty streams object yields "".
        for (Map.Entry<String, JsonElement> stream : peer.await(event).getAsJsonObject("streams").entrySet()) {
            JsonObject value = stream.getValue().getAsJsonObject();
            streams.add(value.get("user").getAsString() + ":" + value.get("type").getAsString());
        }
        return String.join(",", streams);
    }

    /** A tap in the middle of the screen, once it is laid out. */
    private static void tap(Activity activity) {
        // Idling first lets the screen lay out, so the centre below is a real point on the screen.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down followed by an up at the centre counts as a tap on whatever view lies there.
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
        }
        // Shows and hides are posted, so they run before the caller checks the controls.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawableRes(Drawable drawable) {
        // Icons are compared by the resource they were loaded from, since drawables are not equal
        // by content.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void joiningMutedWithVideoFromTheConferenceTabPublishesTheCameraAndLeavingClosesTheScreen() throws Exception {
        // bob is in the room before alice joins, so he receives her user_joined and her camera
        // stream.
        ScriptedPeer bob = participant("bob", "room-join");
        ConferenceActivity activity = joinFromConferenceTab("room-join", true, true);
        TextView status = activity.findViewById(R.id.conference_status);
        // Until the join is confirmed the status shows the joining text.
        assertEquals(activity.getString(R.string.joining_conference), status.getText().toString());

        joined(activity);
        Conference conference = BrarotroRTC.getActiveConference();
        assertTrue(conference.muted());
        // Joined muted, the mute button shows the mic-off icon.
        assertEquals(R.drawable.mic_off_icon, drawableRes(((FloatingActionButton) activity.findViewById(R.id.mute_btn)).getDrawable()));
        // Joining asks the service for exactly these two actions, in this order.
        assertEquals(Arrays.asList("conference_call_start", "joined_conference"), runService());
        assertEquals("room-join", shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentTitle());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The second notification, id 2, tells the user they are in a conference, next to the
        // foreground one titled with the room.
        assertEquals("In a conference", shadowOf(notifications.getNotification(2)).getContentText());

        Chronometer timer = activity.findViewById(R.id.conference_duration);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("00:00", timer.getText().toString());
        // Robolectric keeps the window hidden; shown, a started chronometer ticks.
        timer.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Two seconds of looper time are enough for at least one tick of the clock, so it no
        // longer reads 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals("00:00", timer.getText().toString());

        // The others see the user join muted, and get its camera.
        JsonObject joined = bob.await("user_joined").getAsJsonObject("user");
        assertEquals("alice", joined.get("identity").getAsString());
        assertTrue(joined.get("muted").getAsBoolean());
        // Joining with video publishes the camera, which bob is offered as alice:CAMERA.
        assertEquals("alice:CAMERA", nextStreams(bob, "subscribed_video_conference"));
        assertTrue(conference.hasCameraVideo());
        Device.await(() -> activity.findViewById(R.id.local_camera_video).getVisibility() == View.VISIBLE);

        // Leaving ends the conference with the left status and closes the screen.
        activity.findViewById(R.id.leave).performClick();
        assertEquals("alice", bob.await("user_left").get("identity").getAsString());
        // The SDK ends the conference once the call's last stats are in.
        Device.await(() -> conference.status() == ConferenceStatus.LEFT);
        assertNull(BrarotroRTC.getActiveConference());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.hangup_reason, "Left conference"), status.getText().toString());
        // The leave asks the service only to record left_conference, after which it stops itself.
        assertEquals(Arrays.asList("left_conference"), runService());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Device.await(activity::isFinishing);
    }

    @Test
    public void otherParticipantsJoinMuteUnmutePublishTheirCameraAndLeave() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every sound gets a 500 ms length so the shadow players can start. The create listener
        // records each player, so the sounds for join and leave can be counted.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ConferenceActivity activity = joinFromConferenceTab("room-people", false, false);
        joined(activity);
        assertFalse(BrarotroRTC.getActiveConference().muted());
        assertFalse(BrarotroRTC.getActiveConference().hasCameraVideo());
        // The actions from alice's own join are drained, so the next check sees only bob's
        // arrival.
        runService();

        ScriptedPeer bob = participant("bob", "room-people");
        Device.await(() -> userButton(activity, "bob") != null);
        assertEquals(Arrays.asList("user_joined_conference"), runService());
        // The newest player is the sound for bob joining, and it is playing.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        // Index 2 is the end drawable of bob's button: null while he is unmuted, the mic-off icon
        // while muted.
        assertNull(userButton(activity, "bob").getCompoundDrawables()[2]);

        bob.send("action", "mute_conference", "callId", "bob-leg", "conferenceId", "room-people", "muted", true);
        Device.await(() -> userButton(activity, "bob").getCompoundDrawables()[2] != null);
        assertEquals(R.drawable.mic_off_icon, drawableRes(userButton(activity, "bob").getCompoundDrawables()[2]));
        bob.send("action", "mute_conference", "callId", "bob-leg", "conferenceId", "room-people", "muted", false);
        Device.await(() -> userButton(activity, "bob").getCompoundDrawables()[2] == null);

        JsonObject video = new JsonObject();
        video.addProperty("type", "offer");
        // A one-section video offer, sendonly from bob, with mid 0.
        video.addProperty("sdp", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 127.0.0.1\r\na=mid:0\r\na=sendonly\r\n");
        JsonObject camera = new JsonObject();
        // The label ties mid 0 to the CAMERA stream, so the app files bob's track under his
        // camera.
        camera.addProperty("mid", "0");
        camera.addProperty("description", "CAMERA");
        bob.send("action", "publish_video_conference", "callId", "bob-leg", "conferenceId", "room-people",
                "labels", Collections.singletonList(camera), "description", video);
        bob.await("published_video_conference");
        TextView shownUser = activity.findViewById(R.id.remote_video_user_identity);
        Device.await(() -> "bob".equals(shownUser.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remote_video).getVisibility());
        assertTrue(BrarotroRTC.getActiveConference().remoteVideos().get("bob").getCamera() != null);
        // The controls hide over the remote video, and a tap on it brings them back, in full screen too.
        Device.await(() -> !activity.findViewById(R.id.leave).isShown());
        tap(activity);
        assertTrue(activity.findViewById(R.id.leave).isShown());
        activity.findViewById(R.id.full_screen).performClick();
        tap(activity);
        assertFalse(activity.findViewById(R.id.leave).isShown());
        tap(activity);
        assertTrue(activity.findViewById(R.id.leave).isShown());

        // Bob leaving must create exactly one more player, the leave sound, and start it.
        int playersBefore = players.size();
        bob.send("action", "leave_conference", "callId", "bob-leg");
        Device.await(() -> BrarotroRTC.getActiveConference().users().size() == 1);
        Device.await(() -> activity.findViewById(R.id.remote_video).getVisibility() == View.GONE);
        assertNull(userButton(activity, "bob"));
        assertEquals(Arrays.asList("user_left_conference"), runService());
        assertEquals(playersBefore + 1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(playersBefore).getState());

        // Leaving also closes the connection that bob's video came over.
        Field subscriber = DefaultConference.class.getDeclaredField("videoSubscriberPeerConnection");
        subscriber.setAccessible(true);
        PeerConnection connection = (PeerConnection) subscriber.get(BrarotroRTC.getActiveConference());
        activity.findViewById(R.id.leave).performClick();
        // Leaving has to close the connection bob's video came over, and its ICE state shows that.
        Device.await(() -> connection.iceConnectionState() == PeerConnection.IceConnectionState.CLOSED);
    }

    @Test
    public void theLocalCameraAndScreenSharePublishAndUnpublishThroughTheGatewayAndTheirIconsFollow() throws Exception {
        ScriptedPeer bob = participant("bob", "room-video");
        // Capture threads are counted before the join, so the end check compares with that
        // baseline and not with zero.
        long cameraThreads = Device.threads("VideoCaptureThread");
        long screenThreads = Device.threads("ScreenShareCaptureThread");
        ConferenceActivity activity = joinFromConferenceTab("room-video", false, false);
        joined(activity);
        FloatingActionButton camera = activity.findViewById(R.id.toggle_video_btn);
        FloatingActionButton screen = activity.findViewById(R.id.toggle_screen_share_btn);
        // Before any publishing the camera shows its off icon and the screen share button shows
        // stop_screen_share_icon.
        assertEquals(R.drawable.video_camera_off, drawableRes(camera.getDrawable()));
        assertEquals(R.drawable.stop_screen_share_icon, drawableRes(screen.getDrawable()));

        camera.performClick();
        // Turning the camera on publishes it, and bob is offered it.
        assertEquals("alice:CAMERA", nextStreams(bob, "subscribed_video_conference"));
        assertEquals(R.drawable.video_camera, drawableRes(camera.getDrawable()));
        activity.findViewById(R.id.flip_camera_btn).performClick();
        // The flip button switches the camera to the back one.
        assertEquals(VideoOptions.CameraOrientation.BACK, BrarotroRTC.getActiveConference().cameraOrientation());

        // Sharing asks for the screen capture first.
        screen.performClick();
        // Screen sharing first asks for capture permission; the request is answered with
        // RESULT_OK, as if the user had allowed it.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        // With both published, bob's next update lists camera then screen share; stopping the
        // share leaves only the camera.
        assertEquals("alice:CAMERA,alice:SCREENSHARE", nextStreams(bob, "updated_video_conference"));
        assertEquals(R.drawable.screen_share_icon, drawableRes(screen.getDrawable()));
        assertTrue(BrarotroRTC.getActiveConference().hasScreenShare());

        screen.performClick();
        assertEquals("alice:CAMERA", nextStreams(bob, "updated_video_conference"));
        assertEquals(R.drawable.stop_screen_share_icon, drawableRes(screen.getDrawable()));

        camera.performClick();
        // With the camera off too, bob's update lists no streams, which nextStreams gives as an
        // empty string.
        assertEquals("", nextStreams(bob, "updated_video_conference"));
        assertEquals(R.drawable.video_camera_off, drawableRes(camera.getDrawable()));
        assertFalse(BrarotroRTC.getActiveConference().hasCameraVideo());
        // Each capture's thread ends with it.
        Device.await(() -> Device.threads("VideoCaptureThread") == cameraThreads && Device.threads("ScreenShareCaptureThread") == screenThreads);
    }

    @Test
    public void anInvitePushOpensTheInviteScreenAcceptingJoinsAndTheConferenceInvitesOthersByPush() throws Exception {
        ScriptedPeer bob = participant("bob", "room-invite");
        ConferenceActivity activity = inviteByPush(bob, "room-invite");
        // The invite screen names who invited alice and to which room.
        assertEquals("bob", ((TextView) activity.findViewById(R.id.conference_invite_caller)).getText().toString());
        assertEquals("room-invite", ((TextView) activity.findViewById(R.id.conference_invite_room)).getText().toString());

        // Accepting with audio joins the room: bob sees alice arrive and the invite is cleared
        // once the conference is JOINED.
        activity.findViewById(R.id.accept_invite_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", bob.await("user_joined").getAsJsonObject("user").get("identity").getAsString());
        Device.await(() -> BrarotroRTC.getActiveConference().status() == ConferenceStatus.JOINED);
        assertNull(BrarotroRTC.getActiveConferenceInvite());
        Device.await(() -> userButton(activity, "bob") != null);
        assertEquals("room-invite", ((TextView) activity.findViewById(R.id.conference_id)).getText().toString());
        // The screen's listener may come after the join on this fast a platform (no onJoined then).
        assertEquals("conference_invite_accepted", runService().get(0));

        // From the conference, the SDK invites carol, whose device gets the push.
        Request registration = new Request.Builder().url("https://" + platform.host() + "/webrtc/1/push/registration")
                .header("Authorization", "Bearer " + platform.token("carol"))
                .post(RequestBody.create(MediaType.get("application/json"), "{\"device_token\":\"carol-device\"}")).build();
        new OkHttpClient().newCall(registration).execute().close();
        // The invite is sent through the SDK from the active conference, so alice is the source of
        // the push carol gets.
        BrarotroRTC.getActiveConference().invite("carol");
        List<Map<String, String>> pushes = new ArrayList<>();
        Device.await(() -> pushes.addAll(platform.takePushes("carol-device")));
        // The push must mark itself as a conference invite and name the room and alice as the
        // source.
        assertEquals("true", pushes.get(0).get("BrarotroRTCConference"));
        assertEquals("room-invite", pushes.get(0).get("conferenceId"));
        assertEquals("alice", pushes.get(0).get("source"));
    }

    @Test
    public void decliningAnInviteShowsTheDeclinedStatusAndClosesTheScreen() throws Exception {
        ScriptedPeer bob = participant("bob", "room-decline");
        ConferenceActivity activity = inviteByPush(bob, "room-decline");

        // Declining clears both the invite and the conference, shows the declined reason and asks
        // the service for one action, after which it stops itself.
        activity.findViewById(R.id.decline_invite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(BrarotroRTC.getActiveConferenceInvite());
        assertNull(BrarotroRTC.getActiveConference());
        assertEquals(activity.getString(R.string.hangup_reason, "Conference invite declined"),
                ((TextView) activity.findViewById(R.id.conference_status)).getText().toString());
        assertEquals(Arrays.asList("conference_invite_declined"), runService());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Device.await(activity::isFinishing);
    }

    @Test
    public void anUnansweredInviteExpires() throws Exception {
        ScriptedPeer bob = participant("bob", "room-expire");
        ConferenceActivity activity = inviteByPush(bob, "room-expire");

        // Runs the expiry now instead of waiting 30 s; the invite must be gone and the screen must
        // show the expired reason.
        expireInvite();
        assertNull(BrarotroRTC.getActiveConferenceInvite());
        assertEquals(activity.getString(R.string.hangup_reason, "Conference invite expired"),
                ((TextView) activity.findViewById(R.id.conference_status)).getText().toString());
        // The expiry asks the service for this one action, after which the service stops itself.
        assertEquals(Arrays.asList("conference_invite_expired"), runService());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void anInviteClosedUnansweredStillStopsRingingWhenItExpires() throws Exception {
        ScriptedPeer bob = participant("bob", "room-closed");
        ConferenceActivity activity = inviteByPush(bob, "room-closed");
        // The user closes the invite screen without answering; the invite stays pending.
        activity.findViewById(R.id.close_btn).performClick();
        Device.await(activity::isFinishing);
        // The screen is taken through the rest of its lifecycle, so the expiry below runs with no
        // invite screen left.
        inviteScreen.pause().stop().destroy();

        expireInvite();
        assertNull(BrarotroRTC.getActiveConferenceInvite());
        // The service is still told that the invite expired, so its ringing stops even with the
        // screen gone.
        assertEquals(Arrays.asList("conference_invite_expired"), runService());
    }

    @Test
    public void aFailedConnectionEndsTheConferenceWithTheErrorAndClosesTheScreen() throws Exception {
        // Makes the next ICE connection fail, so this join cannot connect.
        PeerConnection.failNextIceConnection();
        ConferenceActivity activity = joinFromConferenceTab("room-fail", false, false);
        TextView status = activity.findViewById(R.id.conference_status);
        // The SDK drops the conference before the screen's update reaches the main thread.
        Device.await(() -> !status.getText().toString().equals(activity.getString(R.string.joining_conference)));
        assertNull(BrarotroRTC.getActiveConference());
        assertEquals(activity.getString(R.string.error_reason, "EC_CONNECTION_ERROR"), status.getText().toString());
        // With the conference gone, leave is disabled.
        assertFalse(activity.findViewById(R.id.leave).isEnabled());
        // The service saw the start and then the left action, and the screen closes.
        assertEquals(Arrays.asList("conference_call_start", "left_conference"), runService());
        Device.await(activity::isFinishing);
    }
}

/*
 * Tests the push-based engine's checks and push handling with no network at all. OfflineRTC
 * overrides both connect methods to do nothing, so calls it creates stay INITIALIZING and no
 * socket is opened. Helpers build JWT-shaped tokens from claim JSON with fixed outer segments, and
 * a complete incoming-call push map. The tests walk the call checks one failure at a time to show
 * their order, probe the phone-number and conference destination patterns, and feed call and
 * conference pushes to show that only the first push builds an active call and that tokens stay
 * out of the log.
 */
package com.brarotro.webrtc.sdk.impl;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.IncomingCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.CallPhoneNumberOptions;
import com.brarotro.webrtc.sdk.api.conference.ConferenceRequest;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingCallEvent;
import com.brarotro.webrtc.sdk.api.exception.IllegalStatusException;
import com.brarotro.webrtc.sdk.api.exception.MissingPermissionsException;
import com.brarotro.webrtc.sdk.impl.b.JwtToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushBrarotroRTCTest {

    /**
     * The real engine with the socket left out: it never connects, so calls stay INITIALIZING.
     */
    static class OfflineRTC extends PushBrarotroRTC {
        /**
         * Left empty so no connection attempt is made and the engine stays offline.
         */
        @Override
        protected void connect(JwtToken jwtToken) {
        }

        @Override
        protected void connectWithTimeout(JwtToken jwtToken) {
        }
    }

    static String jwt(String claims) {
        // Builds a three-segment token: the claims JSON is UTF-8 encoded as URL-safe Base64
        // without padding, the form JWT segments use, while the first and last segments are fixed,
        // so only the claims vary.
        return "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
    }

    /**
     * ALICE expires one hour after the class loads: current epoch seconds plus 3600.
     */
    static final String ALICE = jwt("{\"identity\":\"alice\",\"name\":\"Alice\",\"exp\":" + (System.currentTimeMillis() / 1000 + 3600) + "}");

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh engine and an active
     * call from one test cannot block another.
     */
    private final OfflineRTC rtc = new OfflineRTC();

    @Before
    public void setUp() {
        // Both permissions start granted; tests deny one to reach a specific check.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * Returns the message of the first check the call fails, and fails the test if the call gets
     * through. Only IllegalStatusException and MissingPermissionsException count as a refusal.
     */
    private String callFails(String token, String destination, boolean video) {
        try {
            rtc.call(new CallRequest(token, context, destination, null), CallOptions.builder().video(video).build());
        } catch (IllegalStatusException | MissingPermissionsException e) {
            return e.getMessage();
        }
        fail("call was accepted");
        // fail throws, so this line is never reached.
        return null;
    }

    /**
     * A complete call push: the marker key, a token whose identity is bob, the ids, the caller,
     * the video flag, recording options, and custom data as a JSON string.
     */
    private Map<String, String> callPush() {
        Map<String, String> push = new HashMap<>();
        push.put("BrarotroRTCCall", "TRUE");
        push.put("token", jwt("{\"identity\":\"bob\"}"));
        push.put("callId", "c1");
        push.put("correlationId", "k1");
        push.put("source", "alice");
        push.put("hasVideo", "true");
        push.put("recordingOptions", "AUDIO_ONLY");
        push.put("customData", "{\"k\":\"v\"}");
        return push;
    }

    @Test
    public void callIsValidatedInOrder() throws Exception {
        // Keeps the real network info so it can be restored after the offline check.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(context).denyPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no network and no microphone, the network error is reported, so connectivity is
        // checked before permissions.
        assertEquals("No internet connection.", callFails(null, "b", true));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the missing microphone is reported even though the token is null,
        // so permissions come ahead of the token checks.
        assertEquals("Missing permission: android.permission.RECORD_AUDIO", callFails(null, "b", true));
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA);
        // A video call also needs the camera; the voice calls below skip that check while the
        // camera stays denied.
        assertEquals("Missing permission: android.permission.CAMERA", callFails(null, "b", true));

        // The token checks in order: a null token, a token with no identity claim, then one whose
        // exp of 1 second is long past.
        assertEquals("Token is not provided.", callFails(null, "b", false));
        assertEquals("Invalid token.", callFails(jwt("{\"name\":\"x\"}"), "b", false));
        assertEquals("Expired token.", callFails(jwt("{\"identity\":\"alice\",\"exp\":1}"), "b", false));
        // A valid token reaches the destination check, where ab is refused and bob.1 is accepted
        // below.
        assertEquals("Invalid destination.", callFails(ALICE, "ab", false));

        // Null options are allowed, and the call stays INITIALIZING. The next attempt has a null
        // token and a denied camera yet reports a call in progress, so that check runs before all
        // others.
        assertNotNull(rtc.call(new CallRequest(ALICE, context, "bob.1", null), null));
        assertEquals("Call already in progress.", callFails(null, "b", true));
    }

    @Test
    public void destinationPatterns() throws Exception {
        try {
            // "385 1" is refused as a phone-number destination, while "+3851" is accepted below.
            rtc.callPhoneNumber(new CallRequest(ALICE, context, "385 1", null), CallPhoneNumberOptions.builder().build());
            fail();
        } catch (IllegalStatusException e) {
            assertEquals("Invalid destination.", e.getMessage());
        }
        try {
            // A conference named c is refused as an invalid destination.
            rtc.joinConference(new ConferenceRequest(context, "c", ALICE, null), ConferenceOptions.builder().build());
            fail();
        } catch (IllegalStatusException e) {
            assertEquals("Invalid destination.", e.getMessage());
        }
        assertEquals(CallStatus.INITIALIZING, rtc.callPhoneNumber(new CallRequest(ALICE, context, "+3851", null), CallPhoneNumberOptions.builder().build()).status());
    }

    @Test
    public void incomingCallPushBuildsTheCallOnce() {
        Map<String, String> push = callPush();
        // isIncomingCall judges only the push map, and a null map is not a call; without the
        // conference key the same map is not an invite.
        assertTrue(BrarotroRTC.isIncomingCall(push));
        assertFalse(BrarotroRTC.isConferenceInvite(push));
        assertFalse(BrarotroRTC.isIncomingCall(null));

        List<IncomingCallEvent> calls = new ArrayList<>();
        Map<String, String> withoutToken = callPush();
        // A push without its token builds no call and raises no event.
        withoutToken.remove("token");
        rtc.handleIncomingCall(withoutToken, calls::add, context);
        assertTrue(calls.isEmpty());

        rtc.handleIncomingCall(push, calls::add, context);
        assertEquals(1, calls.size());
        // Each push field lands on the call: callId and correlationId as ids, source as caller,
        // the token's identity as destination. AUDIO_ONLY gives audio recording without video, and
        // customData is parsed into a map.
        IncomingCall call = calls.get(0).getIncomingCall();
        assertEquals("c1", call.id());
        assertEquals("k1", call.correlationId());
        assertEquals("alice", call.source().getIdentity());
        assertEquals("bob", call.destination().getIdentity());
        assertEquals(CallStatus.RINGING, call.status());
        assertTrue(call.hasRemoteVideo());
        assertTrue(call.recordingOptions().isAudio());
        assertFalse(call.recordingOptions().isVideo());
        assertEquals("v", call.callOptions().getCustomData().get("k"));
        assertEquals(call, rtc.getActiveCall());

        // While a call is active, another call push and an invite are ignored.
        rtc.handleIncomingCall(callPush(), calls::add, context);
        assertEquals(1, calls.size());
        Map<String, String> invite = callPush();
        // Adding the conference key makes the same map an invite; while the call is active the
        // invite builds nothing and null is returned.
        invite.put("BrarotroRTCConference", "true");
        assertTrue(BrarotroRTC.isConferenceInvite(invite));
        assertNull(rtc.handleConferenceInvite(invite, context, () -> { }));
        // The ignored pushes are logged without their token.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            // The log message doubles as the failure text, so a failing assert shows which entry
            // contains the token.
            assertFalse(log.msg, log.msg.contains(push.get("token")));
        }
    }
}

/*
 * Exercises SDK entry points directly, without the demo's screens, against the shared
 * PlatformServer. One test registers for an active connection and has a ScriptedPeer call in; the
 * other places a dynamic-destination call and sends DTMF. Callbacks arrive on other threads, so
 * their results are kept in AtomicReference and polled with Device.await. The first test replaces
 * the SDK's static instance field by reflection, so its finally block must put a push-based
 * instance back for the tests that follow.
 */
package com.brarotro.webrtc.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.brarotro.webrtc.demo.Device;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.CallDynamicDestinationRequest;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.IncomingCall;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.impl.DefaultBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.PushBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.event.DefaultCallEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.platform.PlatformServer;
import stubs.platform.ScriptedPeer;

/** What the SDK offers beyond the demo's screens, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrarotroRTCCallsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void anActiveConnectionHandsThePeersCallToTheListener() throws Exception {
        PlatformServer platform = PlatformServer.shared();
        AtomicReference<IncomingCall> incoming = new AtomicReference<>();
        // The listener only stores the incoming call; the test drives it afterwards from its own
        // thread.
        BrarotroRTC.registerForActiveConnection(platform.token("alice"), context, event -> incoming.set(event.getIncomingCall()));
        // The private static instance field is read by reflection to reach the connection object
        // the registration created.
        Field instance = BrarotroRTC.class.getDeclaredField("instance");
        instance.setAccessible(true);
        try (ScriptedPeer bob = ScriptedPeer.connect(platform, "bob")) {
            DefaultBrarotroRTC active = (DefaultBrarotroRTC) instance.get(null);
            // The peer's call is sent only once the connection reports connected, so the offer
            // reaches a connected alice.
            Device.await(active::isConnected);
            // A minimal audio-only offer with one sendrecv audio section, which the assertions
            // below show is enough for the call to reach RINGING.
            String offer = "v=0\r\no=- 7 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendrecv\r\n";
            bob.send("action", "call", "callId", "c-1", "correlationId", "k-1", "destination", "alice",
                    "description", Map.of("type", "offer", "sdp", offer));
            Device.await(() -> incoming.get() != null);
            assertEquals("bob", incoming.get().source().getIdentity());
            assertEquals(CallStatus.RINGING, incoming.get().status());
            // Declining a ringing call reaches the peer as a hangup whose status name is
            // EC_VOICE_USER_BUSY.
            incoming.get().decline();
            assertEquals("EC_VOICE_USER_BUSY", bob.await("hangup").getAsJsonObject("status").get("name").getAsString());
        } finally {
            // The push-based instance stays the app's for the other tests.
            ((DefaultBrarotroRTC) instance.get(null)).disconnect();
            // The push-based instance is put back even when the test fails, because later tests
            // use the static instance.
            instance.set(null, new PushBrarotroRTC());
        }
    }

    @Test
    public void aDynamicDestinationCallIsEstablishedAndTakesDtmfTones() throws Exception {
        PlatformServer platform = PlatformServer.shared();
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Holds the last status heard; the two callbacks set ESTABLISHED and FINISHED, and the
        // test thread polls it.
        AtomicReference<CallStatus> heard = new AtomicReference<>();
        Call call = BrarotroRTC.callDynamicDestination(new CallDynamicDestinationRequest(platform.token("alice"), context,
                new DefaultCallEventListener() {
                    @Override
                    public void onEstablished(CallEstablishedEvent event) {
                        heard.set(CallStatus.ESTABLISHED);
                    }

                    @Override
                    public void onHangup(CallHangupEvent event) {
                        heard.set(CallStatus.FINISHED);
                    }
                }));
        Device.await(() -> heard.get() == CallStatus.ESTABLISHED);

        // All sixteen DTMF symbols are accepted in one string: digits, star, hash and A to D.
        call.sendDTMF("0123456789*#ABCD");
        try {
            // e is not a tone, so the call throws ActionFailedException carrying
            // INVALID_DTMF_TONE.
            call.sendDTMF("12e");
            fail("an invalid tone was taken");
        } catch (ActionFailedException e) {
            assertEquals(ErrorCode.INVALID_DTMF_TONE, e.getErrorCode());
        }
        // A local hangup still reaches onHangup, which the last wait observes.
        call.hangup();
        Device.await(() -> heard.get() == CallStatus.FINISHED);
    }
}

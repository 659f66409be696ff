/*
 * Drives whole calls through the SDK's call classes. A FakeGateway records every JSON message the
 * client sends and feeds server events into a real GatewaySocketListener, whose events reach the
 * call through the fake's EventBus. The outgoing test passes the offer from Alice's call to an
 * incoming call on Bob's gateway, returns Bob's answer to Alice, then ends both sides. A local
 * server socket receives the log upload. All waits poll with a 10 s limit, because the calls do
 * their work on other threads.
 */
package com.brarotro.webrtc.sdk.impl.call;

import android.app.Application;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.IncomingCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.impl.a.Endpoint;
import com.brarotro.webrtc.sdk.impl.b.JwtToken;
import com.brarotro.webrtc.sdk.impl.event.DefaultCallEventListener;
import com.brarotro.webrtc.sdk.impl.event.EventFactory;
import com.brarotro.webrtc.sdk.impl.event.RTCIncomingCallEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCStartCallEvent;
import com.brarotro.webrtc.sdk.impl.gateway.BrarotroGateway;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;
import com.brarotro.webrtc.sdk.impl.gateway.ice.IceServerConfig;
import com.brarotro.webrtc.sdk.impl.gateway.message.GatewaySocketListener;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.SessionDescription;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Calls through the SDK's own classes with the org.webrtc stand-in as the media engine and a fake
 * gateway that records what the client sends. Server events go in through GatewaySocketListener.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * A Gateway that never opens a connection. The connect and disconnect methods do nothing,
     * isConnected always reports true, and sendMessage parses and stores each outgoing message for
     * the test to find.
     */
    static class FakeGateway implements Gateway {
        /**
         * Copy-on-write, because the calls add messages from their own threads while the test
         * scans the list.
         */
        final List<JSONObject> sent = new CopyOnWriteArrayList<>();
        final IceServerConfig config = new IceServerConfig();
        final EventBus eventBus = EventBus.builder().build();
        /**
         * The listener is wired to a separate BrarotroGateway but posts on this fake's eventBus.
         * That is the bus the call under test is given, so text fed in through receive reaches the
         * call.
         */
        final GatewaySocketListener server = new GatewaySocketListener(new BrarotroGateway(eventBus), eventBus);

        /**
         * Scans for the first sent message with the given action and, when status is non-null,
         * that status. It yields between scans and fails after 10 s, listing what was sent.
         * Because the earliest match always wins, a later message with the same action is never
         * returned.
         */
        JSONObject await(String action, String status) throws JSONException {
            for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
                for (JSONObject message : sent) {
                    if (action.equals(message.getString("action")) && (status == null || status.equals(message.optString("status")))) {
                        return message;
                    }
                }
                Thread.yield();
            }
            throw new AssertionError("no " + action + " in " + sent);
        }

        void receive(String event) {
            // Passes null for the socket, as the tests in this suite do.
            server.onTextMessage(null, event);
        }

        @Override
        public void connect(JwtToken token) {
        }

        @Override
        public void connectWithTimeout(JwtToken token) {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public IceServerConfig getConfig() {
            return config;
        }

        @Override
        public String getToken() {
            return "e30.eyJpZGVudGl0eSI6ImJvYiJ9.sig";
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            try {
                // Text that is not valid JSON fails the test at once through AssertionError.
                sent.add(new JSONObject(message));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Keeps only ringing, established and hangup events, in the order they arrive.
     */
    static class Recorder extends DefaultCallEventListener {
        final List<Object> events = new CopyOnWriteArrayList<>();

        @Override
        public void onEstablished(CallEstablishedEvent event) {
            events.add(event);
        }

        @Override
        public void onHangup(CallHangupEvent event) {
            events.add(event);
        }

        @Override
        public void onRinging(CallRingingEvent event) {
            events.add(event);
        }

        <T> T last(Class<T> type) {
            // Waits until the most recent event has the given type and then returns it. An earlier
            // event of that type, followed by an event of another type, does not count.
            awaitTrue(() -> type.isInstance(events.isEmpty() ? null : events.get(events.size() - 1)));
            return type.cast(events.get(events.size() - 1));
        }
    }

    static void awaitTrue(BooleanSupplier condition) {
        // The condition is checked first, so one that is already true returns at once. Otherwise
        // the loop yields and fails once 10 s have passed.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.yield();
        }
    }

    static void awaitStatus(Call call, CallStatus status) {
        awaitTrue(() -> call.status() == status);
    }

    private IncomingCall incomingCall(FakeGateway gateway, String offer) {
        // Builds the event the gateway listener would post for an incoming call: call id c1,
        // correlation id k1, caller alice, the given offer, a false flag, default recording
        // options and no custom data. EventFactory then ties the call to the given gateway and its
        // bus.
        RTCIncomingCallEvent event = new RTCIncomingCallEvent("c1", "k1", new Endpoint("alice"), new SessionDescription(SessionDescription.Type.OFFER, offer),
                false, RecordingOptions.builder().build(), Collections.emptyMap());
        return EventFactory.incomingCall(event, gateway, context, gateway.eventBus).getIncomingCall();
    }

    @Test
    public void outgoingCallIsAnsweredEstablishedAndHungUp() throws Exception {
        // The log host is a local socket, so the upload of the log batch at the end can be seen.
        ServerSocket logHost = new ServerSocket(0);
        AtomicBoolean logUpload = new AtomicBoolean();
        // Accepts one connection and records whether at least one byte arrived. Any failure leaves
        // the flag false, so the later wait times out.
        new Thread(() -> {
            try (Socket socket = logHost.accept()) {
                logUpload.set(socket.getInputStream().read() >= 0);
            } catch (Exception ignored) {
            }
        }).start();
        FakeGateway alice = new FakeGateway();
        // The config host is where the log batch is sent when the call ends.
        alice.config.setHost("127.0.0.1:" + logHost.getLocalPort());
        Recorder aliceEvents = new Recorder();
        DefaultOutgoingCall call = new DefaultOutgoingCall(alice, alice.eventBus, new CallRequest("e30.e30.sig", context, "bob", aliceEvents),
                new Endpoint("alice"), CallOptions.builder().build(), Action.CALL);
        // Posting RTCStartCallEvent on the call's bus starts the call, which then sends its offer
        // as a "call" message.
        alice.eventBus.post(new RTCStartCallEvent());

        // The offer carries the destination, the call id and the SDP under description.sdp. That
        // SDP is reused below as Bob's offer.
        JSONObject offer = alice.await("call", null);
        assertEquals("bob", offer.getString("destination"));
        assertEquals(call.id(), offer.getString("callId"));
        assertEquals(CallStatus.CALLING, call.status());
        // A ringing event moves the call from CALLING to RINGING. Waiting on the recorder first
        // ensures the status check happens after the event.
        alice.receive("{\"event\":\"ringing\"}");
        aliceEvents.last(CallRingingEvent.class);
        assertEquals(CallStatus.RINGING, call.status());

        // Bob's side answers the offer it receives.
        FakeGateway bob = new FakeGateway();
        Recorder bobEvents = new Recorder();
        IncomingCall incoming = incomingCall(bob, offer.getJSONObject("description").getString("sdp"));
        incoming.setEventListener(bobEvents);
        incoming.accept();
        // Accepting sends a call_response with status accept whose description holds Bob's answer.
        // That description is relayed to Alice as a call_response event with isEarlyMedia false.
        JSONObject answer = bob.await("call_response", "accept");
        alice.receive(new JSONObject().put("event", "call_response").put("isEarlyMedia", false).put("description", answer.getJSONObject("description")).toString());

        // Both sides reach ESTABLISHED only once the answer has been applied, and Alice then sends
        // at least one ice_candidate.
        awaitStatus(call, CallStatus.ESTABLISHED);
        awaitStatus(incoming, CallStatus.ESTABLISHED);
        aliceEvents.last(CallEstablishedEvent.class);
        alice.await("ice_candidate", null);

        // Hanging up sends a hangup message with the call id, moves the call to FINISHED and
        // reports NO_ERROR. The log upload is awaited after that.
        call.hangup();
        awaitStatus(call, CallStatus.FINISHED);
        assertEquals(call.id(), alice.await("hangup", null).getString("callId"));
        assertEquals(ErrorCode.NO_ERROR.getName(), aliceEvents.last(CallHangupEvent.class).getErrorCode().getName());
        awaitTrue(logUpload::get);

        // Bob's side ends on the server's hangup event and reports the status name given in it.
        bob.receive("{\"event\":\"hangup\",\"status\":{\"id\":0,\"name\":\"NORMAL\",\"description\":\"Bye.\"}}");
        awaitStatus(incoming, CallStatus.FINISHED);
        assertEquals("NORMAL", bobEvents.last(CallHangupEvent.class).getErrorCode().getName());
        logHost.close();
    }

    @Test
    public void declinedCallAnswersDeclineAndReportsUserBusy() throws Exception {
        FakeGateway bob = new FakeGateway();
        Recorder bobEvents = new Recorder();
        // A minimal audio-only offer, enough to create the incoming call.
        IncomingCall incoming = incomingCall(bob, "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=sendrecv\r\n");
        incoming.setEventListener(bobEvents);
        // A new incoming call starts in RINGING.
        assertEquals(CallStatus.RINGING, incoming.status());

        incoming.decline();
        // Declining answers with status decline and the correlation id given at creation. The
        // local hangup event reports EC_VOICE_USER_BUSY.
        assertEquals("k1", bob.await("call_response", "decline").getString("correlationId"));
        assertEquals(ErrorCode.EC_VOICE_USER_BUSY.getName(), bobEvents.last(CallHangupEvent.class).getErrorCode().getName());
        awaitStatus(incoming, CallStatus.FINISHED);
    }
}

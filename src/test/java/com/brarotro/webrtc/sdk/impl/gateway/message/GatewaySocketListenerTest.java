/*
 * Checks how GatewaySocketListener turns gateway socket text and close frames into SDK events on
 * an EventBus, and how it updates the BrarotroGateway it is given. The test registers itself on
 * the bus with a catch-all subscriber, so every posted event lands in events. The receive helper
 * clears that list, feeds in one message and asserts that exactly one event of the expected type
 * came out.
 */
package com.brarotro.webrtc.sdk.impl.gateway.message;

import com.brarotro.webrtc.sdk.impl.event.RTCConnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCDisconnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCHangupEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCIncomingCallEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCReconnectingEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCRemoteDescriptionEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCTrickleIceEvent;
import com.brarotro.webrtc.sdk.impl.gateway.BrarotroGateway;
import com.neovisionaries.ws.client.WebSocketFrame;

import common.core.util.logging.api.LogLevel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GatewaySocketListenerTest {

    private final EventBus eventBus = EventBus.builder().build();
    private final List<Object> events = new ArrayList<>();
    private BrarotroGateway gateway;
    private GatewaySocketListener listener;

    @Before
    public void setUp() {
        gateway = new BrarotroGateway(eventBus);
        listener = new GatewaySocketListener(gateway, eventBus);
        // With the builder's default event inheritance, the Object-typed subscriber below receives
        // every event posted on this bus.
        eventBus.register(this);
    }

    /**
     * The default POSTING thread mode delivers on the posting thread, so events is filled before
     * onTextMessage or onDisconnected returns.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    private <T> T receive(String message, Class<T> type) {
        events.clear();
        // The socket argument is null.
        listener.onTextMessage(null, message);
        assertEquals(1, events.size());
        return type.cast(events.get(0));
    }

    @Test
    public void registeredConnectsTheGatewayWithItsSettings() {
        RTCConnectedEvent event = receive("{\"event\":\"registered\",\"identity\":\"alice\",\"iceServers\":[{\"urls\":\"stun:127.0.0.1:3478\"}],"
                + "\"apiUrl\":\"127.0.0.1:8443\",\"logLevel\":\"WARN\"}", RTCConnectedEvent.class);

        assertEquals("alice", event.getIdentity());
        // Besides posting RTCConnectedEvent, the listener marks the gateway connected and stores
        // the API URL as the config host, along with the log level and the ICE servers.
        assertTrue(gateway.isConnected());
        assertEquals("127.0.0.1:8443", gateway.getConfig().getHost());
        assertEquals(LogLevel.WARN, gateway.getConfig().getLogLevel());
        assertEquals(1, gateway.getConfig().getIceServers().size());
        // A level the SDK does not know falls back to ERROR.
        assertEquals(LogLevel.ERROR, receive("{\"event\":\"registered\",\"identity\":\"alice\",\"iceServers\":[],"
                + "\"apiUrl\":\"h\",\"logLevel\":\"TRACE\"}", RTCConnectedEvent.class).getLogLevel());
    }

    @Test
    public void callEventsBecomeSdkEvents() {
        RTCIncomingCallEvent call = receive("{\"event\":\"call\",\"callId\":\"c1\",\"correlationId\":\"k1\",\"caller\":{\"identity\":\"bob\"},"
                + "\"description\":{\"type\":\"offer\",\"sdp\":\"v=0\\r\\nm=audio 9\\r\\nm=video 9\\r\\n\"},\"recording\":{\"audio\":true},"
                + "\"customData\":{\"k\":\"v\"}}", RTCIncomingCallEvent.class);
        assertEquals("c1", call.getCallId());
        assertEquals("bob", call.getCaller().getIdentity());
        // The offer SDP has an m=video line, and the event reports video.
        assertTrue(call.getHasVideo());
        assertTrue(call.getRecordingOptions().isAudio());
        // The recording object sets only audio, so video reads false.
        assertFalse(call.getRecordingOptions().isVideo());
        assertEquals("v", call.getCustomData().get("k"));

        RTCHangupEvent hangup = receive("{\"event\":\"hangup\",\"status\":{\"id\":3,\"name\":\"BUSY\",\"description\":\"Busy.\"}}", RTCHangupEvent.class);
        // The hangup status id and name are carried over to RTCHangupEvent.
        assertEquals(3, hangup.getId());
        assertEquals("BUSY", hangup.getName());
        // A call_response becomes a remote description event that keeps the isEarlyMedia flag.
        assertTrue(receive("{\"event\":\"call_response\",\"isEarlyMedia\":true,\"description\":{\"sdp\":\"v=0\"}}", RTCRemoteDescriptionEvent.class).isEarlyMedia());
        assertTrue(receive("{\"event\":\"trickle_ice\",\"completed\":true}", RTCTrickleIceEvent.class).isCompleted());
        // A trickle_ice event with sdpMid, sdpMLineIndex and candidate carries a candidate, while
        // completed true marks the end of the candidates.
        assertEquals("0", receive("{\"event\":\"trickle_ice\",\"sdpMid\":\"0\",\"sdpMLineIndex\":0,\"candidate\":\"candidate:1\"}", RTCTrickleIceEvent.class).getCandidate().sdpMid);
    }

    @Test
    public void malformedMessagesAreDropped() {
        // None of these posts anything or throws out of onTextMessage: text that is not JSON, a
        // message without an event, a call without correlationId or description type, a hangup
        // status without id, and an unknown event name.
        for (String message : new String[]{"not json", "{\"noEvent\":1}", "{\"event\":\"call\",\"callId\":\"c1\",\"caller\":{\"identity\":\"bob\"},\"description\":{\"sdp\":\"v=0\"}}",
                "{\"event\":\"hangup\",\"status\":{\"name\":\"X\"}}", "{\"event\":\"unknown\"}"}) {
            listener.onTextMessage(null, message);
        }
        assertTrue(events.isEmpty());
    }

    @Test
    public void closeCodesBelow4000ReconnectAndOthersEnd() {
        // Close code 4000 in the client frame ends the connection with RTCDisconnectedEvent
        // instead of reconnecting.
        listener.onDisconnected(null, null, WebSocketFrame.createCloseFrame(4000, "bye"), false);
        assertTrue(events.remove(0) instanceof RTCDisconnectedEvent);
        // Without a client close frame the server's decides, and a drop with neither reconnects.
        listener.onDisconnected(null, WebSocketFrame.createCloseFrame(4000, "bye"), null, true);
        assertTrue(events.remove(0) instanceof RTCDisconnectedEvent);
        // A new listener on the same gateway and bus, given no close frames at all, starts
        // reconnecting.
        new GatewaySocketListener(gateway, eventBus).onDisconnected(null, null, null, false);
        assertTrue(events.remove(0) instanceof RTCReconnectingEvent);

        // 1006 is below 4000, so this drop starts a reconnect.
        listener.onDisconnected(null, null, WebSocketFrame.createCloseFrame(1006, "lost"), true);
        assertTrue(events.remove(0) instanceof RTCReconnectingEvent);
        // While a retry cycle runs, another drop starts nothing new.
        listener.onDisconnected(null, null, WebSocketFrame.createCloseFrame(1006, "lost"), true);
        assertTrue(events.isEmpty());
    }
}

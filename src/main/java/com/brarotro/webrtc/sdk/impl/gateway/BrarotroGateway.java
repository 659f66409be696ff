/*
 * Keeps one WebSocket connection to the host named in a JwtToken and tracks its lifecycle in a
 * volatile status field. connect opens the socket on the worker pool, with socket callbacks going
 * to a GatewaySocketListener. Status moves to CONNECTED or OFFLINE through EventBus events that
 * this object subscribes to. connect is ignored unless the status is OFFLINE, and
 * connectWithTimeout adds a one-shot check that disconnects a connection still in progress.
 */
package com.brarotro.webrtc.sdk.impl.gateway;

import android.util.Base64;

import common.core.util.logging.api.Logger;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;

import com.brarotro.webrtc.sdk.impl.b.JwtToken;
import com.brarotro.webrtc.sdk.impl.b.TaskExecutor;
import com.brarotro.webrtc.sdk.impl.event.RTCConnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCDisconnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCReconnectedEvent;
import com.brarotro.webrtc.sdk.impl.gateway.ice.IceServerConfig;
import com.brarotro.webrtc.sdk.impl.gateway.message.GatewayMessages;
import com.brarotro.webrtc.sdk.impl.gateway.message.GatewaySocketListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import static com.brarotro.webrtc.sdk.impl.gateway.BrarotroGatewayStatus.CONNECTED;
import static com.brarotro.webrtc.sdk.impl.gateway.BrarotroGatewayStatus.CONNECTING;
import static com.brarotro.webrtc.sdk.impl.gateway.BrarotroGatewayStatus.OFFLINE;
import static com.brarotro.webrtc.sdk.impl.gateway.BrarotroGatewayStatus.RECONNECTING;
import static com.brarotro.webrtc.sdk.impl.gateway.Properties.PING_PONG_PERIOD;
import static com.neovisionaries.ws.client.WebSocketState.OPEN;

public class BrarotroGateway implements Gateway {

    /**
     * Milliseconds the connection check waits before abandoning a connect that is still in
     * progress.
     */
    public static final int CALL_CONNECT_TIMEOUT = 5000;
    private static final Logger LOGGER = Logger.getLogger(BrarotroGateway.class.getName());

    private final EventBus eventBus;
    private final IceServerConfig gatewayConfig = new IceServerConfig();
    private final GatewaySocketListener socketHandler;
    /**
     * Ends up holding the Base64 form: encodeDeviceInfo briefly stores the raw text here, and its
     * return value then replaces it.
     */
    private String deviceInfo = encodeDeviceInfo();
    /**
     * Volatile because it is written from caller threads, the timer thread and event handlers, and
     * read from other threads.
     */
    private volatile BrarotroGatewayStatus status = OFFLINE;
    private WebSocket webSocket;
    private String token;
    private Timer connectionTimer;

    public BrarotroGateway(EventBus eventBus) {
        this.socketHandler = new GatewaySocketListener(this, eventBus);
        this.eventBus = eventBus;
        // Registering lets the connected, disconnected and reconnected events, including ones this
        // class posts itself, update status.
        eventBus.register(this);
    }

    private void connectSocketSafely(final JwtToken portunusToken) {
        try {
            connectSocket(portunusToken);
        } catch (Exception e) {
            LOGGER.error(String.format("[PORTUNUS] Connection error: %s", e.getMessage()));
            eventBus.post(new RTCDisconnectedEvent(e.getMessage()));
        }
    }

    private void closeSocket() {
        webSocket.disconnect(4000);
    }

    private void connectSocket(final JwtToken portunusToken) throws WebSocketException, IOException {
        webSocket = new WebSocketFactory().createSocket(String.format("wss://%s", portunusToken.getPortunusHost())).addListener(socketHandler);
        // The token and the encoded device info are sent as WebSocket protocol values in the
        // handshake; NO_WRAP keeps the encoded value on one header line.
        webSocket.addProtocol(portunusToken.getToken());
        webSocket.addProtocol(deviceInfo);
        webSocket.setPingInterval(PING_PONG_PERIOD);
        // connect() blocks until the handshake finishes or throws, which is why this runs on the
        // worker pool.
        webSocket.connect();
    }

    private String encodeDeviceInfo() {
        this.deviceInfo = GatewayMessages.deviceInfo();
        return Base64.encodeToString(deviceInfo.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private void scheduleConnectionCheck() {
        // Kept in connectionTimer so that a later connect can cancel a check that has not fired
        // yet.
        Timer timer = connectionTimer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The check runs once, so its thread ends with it.
                timer.cancel();
                // RECONNECTING counts too, so a stalled reconnect is abandoned the same way.
                if (isConnecting()) {
                    disconnect();
                }
            }
        }, CALL_CONNECT_TIMEOUT);
    }

    @Override
    public void connect(final JwtToken token) {
        // The token is recorded before the status check, so getToken returns it even when this
        // call is ignored.
        this.token = token.getRawToken();
        if (!status.equals(OFFLINE)) {
            LOGGER.warn("Gateway is not offline.");
            return;
        }
        status = CONNECTING;
        // A new connection is no longer the one an earlier connection check was scheduled for.
        if (connectionTimer != null) connectionTimer.cancel();
        TaskExecutor.runOnWorkerPool(() -> connectSocketSafely(token));
    }

    @Override
    public void connectWithTimeout(JwtToken token) {
        connect(token);
        scheduleConnectionCheck();
    }

    @Override
    public void disconnect() {
        // Status becomes OFFLINE at once, while the socket itself closes later on the worker pool.
        status = OFFLINE;
        TaskExecutor.runOnWorkerPool(this::closeSocket);
    }

    @Override
    public IceServerConfig getConfig() {
        return gatewayConfig;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public boolean isConnected() {
        return CONNECTED.equals(status);
    }

    public boolean isConnecting() {
        return CONNECTING.equals(status) || RECONNECTING.equals(status);
    }

    @Subscribe
    public void onRTCConnectedEvent(RTCConnectedEvent event) {
        LOGGER.debug(String.format("[ACME GW] Received %s", event));
        // The ICE servers, API host and log level are stored before the status reports CONNECTED.
        gatewayConfig.updateIceServers(event.getIceServers());
        gatewayConfig.setHost(event.getApiUrl());
        gatewayConfig.setLogLevel(event.getLogLevel());
        status = CONNECTED;
    }

    @Subscribe
    public void onRTCDisconnectedEvent(RTCDisconnectedEvent event) {
        LOGGER.debug(String.format("[ACME GW] Received %s", event));
        status = OFFLINE;
    }

    @Subscribe
    public void onRTCReconnectedEvent(RTCReconnectedEvent event) {
        LOGGER.debug(String.format("[ACME GW] Received %s", event));
        status = CONNECTED;
    }

    public void reconnect() throws WebSocketException, IOException {
        status = RECONNECTING;
        // recreate() builds a new socket with the old one's settings, and connect() then blocks
        // here, with failures passed to the caller.
        webSocket = this.webSocket.recreate();
        webSocket.connect();
    }

    @Override
    public void sendMessage(final String message) {
        // Messages sent while the socket is not OPEN are logged and dropped, not queued.
        if (webSocket.getState().equals(OPEN)) {
            LOGGER.debug(String.format("[PORTUNUS] Sending message: %s", message));
            webSocket.sendText(message);
        } else {
            LOGGER.warn(String.format("[PORTUNUS] Socket is not opened, could not send message: %s", message));
        }
    }
}

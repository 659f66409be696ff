/*
 * Serves the app's REST calls, WebSocket upgrades and push reads from one dispatcher. dispatch
 * hands each upgrade to Gateway by its first subprotocol. Sign-in, push-token update and push
 * reads need no bearer token; every other route needs a valid signed one. Users, device tokens,
 * pushes and uploaded logs live only in memory, so they last as long as the server, and shared
 * keeps one server per JVM.
 */
package stubs.platform;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's platform: its REST API (sign-in, active users, log upload, push
 * registration), its WebSocket gateway ({@link Gateway}) and the sending side of Firebase Cloud
 * Messaging (pushes are recorded per device token). One TLS port on 127.0.0.1 serves it all, with
 * the certificate in stubs/keystore.p12; mockwebserver does the HTTP and WebSocket work. Accounts,
 * ICE servers and the log level come from stubs/platform.json. Starting it sets the platform.host
 * property that points the app at it.
 */
public class PlatformServer extends Dispatcher {

    static final Gson GSON = new Gson();
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final long TOKEN_SECONDS = 12 * 3600;
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static PlatformServer shared;

    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final JsonObject config;
    final Gateway gateway = new Gateway(this);
    private final MockWebServer server = new MockWebServer();
    private final Algorithm algorithm = Algorithm.HMAC256("stand-in platform signing key");
    private final Map<String, String> deviceTokens = new LinkedHashMap<>();
    private final List<Map.Entry<String, Map<String, String>>> pushes = new ArrayList<>();
    private final List<JsonObject> logs = new ArrayList<>();

    PlatformServer(String stubs) throws IOException {
        try (Reader reader = new FileReader(stubs + "/platform.json")) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement user : config.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("identity").getAsString(), user.getAsJsonObject());
        }
    }

    /**
     * Starts the server on the port (0: a free one) and sets platform.host to where it listens.
     */
    public static PlatformServer start(String stubs, int port) throws Exception {
        PlatformServer platform = new PlatformServer(stubs);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(stubs + "/keystore.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        platform.server.useHttps(tls.getSocketFactory(), false);
        platform.server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        platform.server.setDispatcher(platform);
        SERVER_LOG.setLevel(Level.WARNING);
        platform.server.start(InetAddress.getByName("127.0.0.1"), port);
        System.setProperty("platform.host", platform.host());
        return platform;
    }

    /** One server for every test of the JVM, started from the project's folder. */
    public static synchronized PlatformServer shared() throws Exception {
        if (shared == null) shared = start("stubs", 0);
        return shared;
    }

    /** Arguments: the port (8443 if none) and the stubs folder ("stubs" if none). */
    public static void main(String[] args) throws Exception {
        PlatformServer platform = start(args.length > 1 ? args[1] : "stubs", args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Platform stand-in listening on " + platform.host());
    }

    public String host() {
        return "127.0.0.1:" + server.getPort();
    }

    /** A signed token for the user, as sign-in hands out and pushes carry. */
    public String token(String identity) {
        Instant now = Instant.now();
        return JWT.create()
                .withClaim("identity", identity)
                .withClaim("name", users.get(identity).get("displayName").getAsString())
                .withIssuedAt(now)
                .withExpiresAt(now.plusSeconds(TOKEN_SECONDS))
                .sign(algorithm);
    }

    /** The identity of a valid token of a known user, else null. */
    String identity(String token) {
        try {
            String identity = JWT.require(algorithm).build().verify(token).getClaim("identity").asString();
            return users.containsKey(identity) ? identity : null;
        } catch (JWTVerificationException | NullPointerException e) {
            return null;
        }
    }

    /** Every log entry uploaded so far (feedback logEvents and SDK entries), with its uploader. */
    public synchronized List<JsonObject> logs() {
        return new ArrayList<>(logs);
    }

    /** The device token registered for push by the identity, or null. */
    public synchronized String deviceToken(String identity) {
        return deviceTokens.get(identity);
    }

    /** Takes the pushes recorded for a device token, oldest first. */
    public synchronized List<Map<String, String>> takePushes(String deviceToken) {
        List<Map<String, String>> taken = new ArrayList<>();
        pushes.removeIf(push -> push.getKey().equals(deviceToken) && taken.add(push.getValue()));
        return taken;
    }

    /** Records a push to the identity's device; false if it has none registered. */
    synchronized boolean push(String identity, Map<String, String> data) {
        String deviceToken = deviceTokens.get(identity);
        if (deviceToken == null) return false;
        data.put("token", token(identity));
        // Unlike Firebase Cloud Messaging, which delivers the message to the device, this only
        // stores it under the device token until takePushes or GET /fcm/<token> removes it. The
        // data also gains a freshly signed token for the identity.
        pushes.add(new java.util.AbstractMap.SimpleEntry<>(deviceToken, data));
        return true;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            String protocols = request.getHeader("Sec-WebSocket-Protocol");
            return new MockResponse().withWebSocketUpgrade(gateway.peer(protocols == null ? "" : protocols.split(",")[0].trim()));
        }
        String route = request.getMethod() + " " + request.getPath();
        JsonObject body = request.getBodySize() > 0 ? JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject() : new JsonObject();
        if (route.equals("POST /webrtc/1/demo/login")) return login(request.getHeader("Authorization"));
        if (route.equals("PUT /webrtc/1/push/registration")) return updatePushRegistration(body);
        if (route.startsWith("GET /fcm/")) return json(200, GSON.toJsonTree(takePushes(request.getPath().substring(5))));
        String authorization = request.getHeader("Authorization");
        String identity = authorization != null && authorization.startsWith("Bearer ") ? identity(authorization.substring(7)) : null;
        if (identity == null) return error(401, "UNAUTHORIZED", "Invalid or expired token.");
        switch (route) {
            case "GET /webrtc/1/demo/active":
                return json(200, Gateway.json("activeUsers", activeUsers()));
            case "POST /webrtc/1/log":
                return json(200, Gateway.json("inserted", storeLogs(identity, body)));
            case "POST /webrtc/1/push/registration":
                return json(200, savePushRegistration(identity, body));
            case "DELETE /webrtc/1/push/registration":
                return json(200, Gateway.json("unregistered", deletePushRegistration(identity, body)));
            default:
                return error(404, "NOT_FOUND", "No such resource.");
        }
    }

    private MockResponse login(String authorization) {
        String[] credentials = {"", ""};
        if (authorization != null && authorization.startsWith("Basic ")) {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        }
        JsonObject user = users.get(credentials[0]);
        if (user == null) return error(404, "NOT_FOUND", "Nonexistent identity.");
        if (credentials.length < 2 || !user.get("password").getAsString().equals(credentials[1])) {
            return error(401, "UNAUTHORIZED", "Invalid credentials.");
        }
        String token = token(credentials[0]);
        DecodedJWT decoded = JWT.decode(token);
        return json(200, Gateway.json("token", token, "expiry", decoded.getExpiresAtAsInstant().toString(), "numbers", user.get("numbers")));
    }

    /** Users on the gateway now are online; users reachable only by push are not. */
    private JsonArray activeUsers() {
        JsonArray active = new JsonArray();
        for (String identity : users.keySet()) {
            boolean online = gateway.online(identity);
            if (online || deviceToken(identity) != null) active.add(Gateway.json("identity", identity, "online", online));
        }
        return active;
    }

    private synchronized int storeLogs(String identity, JsonObject body) {
        JsonArray entries = body.has("logEvents") ? body.getAsJsonArray("logEvents") : body.getAsJsonArray("entries");
        if (entries == null) return 0;
        for (JsonElement entry : entries) logs.add(Gateway.json("identity", identity, "entry", entry));
        return entries.size();
    }

    private synchronized JsonObject savePushRegistration(String identity, JsonObject body) {
        deviceTokens.put(identity, body.get("device_token").getAsString());
        return Gateway.json("identity", identity, "device_token", deviceTokens.get(identity));
    }

    private synchronized boolean deletePushRegistration(String identity, JsonObject body) {
        return deviceTokens.remove(identity, body.get("device_token").getAsString());
    }

    private synchronized MockResponse updatePushRegistration(JsonObject body) {
        String oldToken = body.has("old_device_token") ? body.get("old_device_token").getAsString() : null;
        for (Map.Entry<String, String> registration : deviceTokens.entrySet()) {
            if (registration.getValue().equals(oldToken)) {
                registration.setValue(body.get("new_device_token").getAsString());
                return json(200, Gateway.json("identity", registration.getKey()));
            }
        }
        return error(404, "NOT_FOUND", "No registration for that device token.");
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** The error format the app reads: requestError.serviceException.text. */
    private static MockResponse error(int code, String messageId, String text) {
        return json(code, Gateway.json("requestError", Gateway.json("serviceException", Gateway.json("messageId", messageId, "text", text))));
    }
}

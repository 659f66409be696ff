package stubs.platform;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The other party of a test: a plain gateway client that signs in as a user of the platform
 * stand-in and speaks the gateway's protocol by hand, one JSON message at a time.
 */
public class ScriptedPeer extends WebSocketListener implements AutoCloseable {

    private final LinkedBlockingDeque<JsonObject> received = new LinkedBlockingDeque<>();
    private final WebSocket socket;

    private ScriptedPeer(PlatformServer platform, String identity) {
        Request request = new Request.Builder().url("wss://" + platform.host())
                .header("Sec-WebSocket-Protocol", platform.token(identity)).build();
        socket = new OkHttpClient().newWebSocket(request, this);
    }

    /** Connects as the user and waits until the gateway has registered it. */
    public static ScriptedPeer connect(PlatformServer platform, String identity) throws InterruptedException {
        ScriptedPeer peer = new ScriptedPeer(platform, identity);
        peer.await("registered");
        return peer;
    }

    /** Sends a message built from key, value pairs (null values left out). */
    public void send(Object... keyValues) {
        socket.send(Gateway.json(keyValues).toString());
    }

    /** An answer to an offer description, with its sections mirrored. */
    public static JsonObject answer(JsonObject offer) {
        return Gateway.answer(offer);
    }

    /**
     * Takes the first message received with this event, waiting up to 10 s for it. Called on the
     * main thread, it runs the app's main looper meanwhile.
     */
    public JsonObject await(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            synchronized (received) {
                for (Iterator<JsonObject> it = received.iterator(); it.hasNext(); ) {
                    JsonObject message = it.next();
                    if (event.equals(message.get("event").getAsString())) {
                        it.remove();
                        return message;
                    }
                }
                long left = end - System.currentTimeMillis();
                assertNotNull("no " + event + " within 10 s", left > 0 ? this : null);
                received.wait(Math.min(left, 20));
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        synchronized (received) {
            received.add(JsonParser.parseString(text).getAsJsonObject());
            received.notifyAll();
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        t.printStackTrace();
    }

    @Override
    public void close() {
        socket.close(4000, null);
    }
}

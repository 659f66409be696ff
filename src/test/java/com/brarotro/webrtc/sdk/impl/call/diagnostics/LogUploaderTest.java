/*
 * Checks two things about LogUploader. First, lines below the level set in IceServerConfig are
 * dropped. Second, a line logged while a batch is being sent goes out with the next flush instead
 * of being lost. The first test catches entries by overriding addEntry. The second sends to a
 * PlatformServer at the host named by the platform.host property and watches both the Robolectric
 * log and the server's stored logs.
 */
package com.brarotro.webrtc.sdk.impl.call.diagnostics;

import com.brarotro.webrtc.sdk.impl.call.diagnostics.entry.LogEntry;
import com.brarotro.webrtc.sdk.impl.gateway.ice.IceServerConfig;
import com.brarotro.webrtc.demo.Device;
import com.google.gson.Gson;

import common.core.util.logging.api.LogLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubs.platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    @Test
    public void linesBelowTheGatewayLevelAreDropped() {
        IceServerConfig config = new IceServerConfig();
        config.setLogLevel(LogLevel.WARN);
        List<LogEntry> batch = new ArrayList<>();
        // Overriding addEntry collects each accepted entry into a list instead of queuing it, so
        // the level filter can be checked without a server.
        LogUploader uploader = new LogUploader("token", config) {
            @Override
            public void addEntry(LogEntry entry) {
                batch.add(entry);
            }
        };

        // Logs one line at every LogLevel, in declaration order, all under the name c1.
        for (LogLevel level : LogLevel.values()) {
            uploader.log(level, "line " + level, "c1");
        }

        // With WARN set, exactly two lines pass, and the second of them is the ERROR line.
        assertEquals(2, batch.size());
        // The entry keeps what it was given, so the uploaded batch carries it.
        String uploaded = new Gson().toJson(batch.get(1));
        assertTrue(uploaded.contains("\"type\":\"log\"") && uploaded.contains("\"name\":\"c1\"")
                && uploaded.contains("\"level\":\"ERROR\"") && uploaded.contains("\"message\":\"line ERROR\""));
    }

    @Test
    public void aLineLoggedWhileABatchIsSentGoesWithTheNextFlush() throws Exception {
        PlatformServer platform = PlatformServer.shared();
        IceServerConfig config = new IceServerConfig();
        config.setHost(System.getProperty("platform.host"));
        config.setLogLevel(LogLevel.WARN);
        LogUploader uploader = new LogUploader(platform.token("alice"), config);

        uploader.log(LogLevel.ERROR, "first", "c1");
        // The first flush starts sending "first", and "second" is logged before that send is known
        // to have finished.
        uploader.flush();
        uploader.log(LogLevel.ERROR, "second", "c1");
        // Waits until the uploader logs its success message under its class name as tag, so the
        // first send is over before the next flush.
        Device.await(() -> ShadowLog.getLogsForTag(LogUploader.class.getName()).stream()
                .anyMatch(line -> line.msg.equals("Successfully submitted logs.")));
        uploader.flush();
        // The second flush has to deliver the line that was logged during the first send.
        Device.await(() -> platform.logs().toString().contains("\"message\":\"second\""));
    }
}

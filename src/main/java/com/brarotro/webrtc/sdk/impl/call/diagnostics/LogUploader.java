/*
 * Buffers log entries in memory and posts them in batches to the log endpoint on the configured
 * host. log drops messages below the configured level and wraps the rest as "log" entries, while
 * addEntry appends any entry directly. flush copies the buffer into a LogBatch and sends it
 * asynchronously through Retrofit. The response or failure callback then removes the batched
 * entries, so the buffer is drained only when a request completes.
 */
package com.brarotro.webrtc.sdk.impl.call.diagnostics;

import common.core.util.logging.api.LogLevel;
import common.core.util.logging.api.Logger;

import com.brarotro.webrtc.sdk.impl.b.MapUtils;
import com.brarotro.webrtc.sdk.impl.call.diagnostics.entry.LogEntry;
import com.brarotro.webrtc.sdk.impl.gateway.ice.IceServerConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogUploader {

    private static final Logger logger = Logger.getLogger(LogUploader.class.getName());

    private final List<LogEntry> pendingEntries = new ArrayList<>();
    private final LogApi api;
    private final String authToken;
    private final IceServerConfig config;

    public LogUploader(String authToken, IceServerConfig config) {
        this.authToken = authToken;
        this.config = config;

        // Retrofit requires a base URL, but each request passes an absolute URL through @Url,
        // which takes its place.
        final String baseUrl = String.format("https://%s", config.getHost());
        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        this.api = builder.build().create(LogApi.class);
    }

    /**
     * Falls back to "Unknown" when the response has no error body or reading it throws.
     */
    private String readErrorBody(Response<Object> response) {
        if (response.errorBody() == null) {
            return "Unknown";
        }

        try {
            return response.errorBody().string();
        } catch (IOException e) {
            return "Unknown";
        }
    }

    /**
     * LogEntry does not override equals, so removeAll matches by identity and removes exactly the
     * instances placed in this batch.
     */
    private void send(String url, String authToken, LogBatch batch) {
        final Call<Object> call = this.api.postLogs(url, batch, authToken);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    logger.debug("Successfully submitted logs.");
                } else {
                    final String errorBody = readErrorBody(response);
                    logger.warn(String.format("Error submitting logs: %s", errorBody));
                }

                // The sent entries leave the buffer whether or not the server accepted them, so
                // a rejected batch is not sent again. Entries added since stay for the next flush.
                pendingEntries.removeAll(batch.getEntries());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                logger.warn(String.format("Network error occurred when submitting logs: %s", t.getMessage()));
                // A network failure also discards the batch, so those entries are not retried.
                pendingEntries.removeAll(batch.getEntries());
            }
        });
    }

    public void addEntry(LogEntry entry) {
        this.pendingEntries.add(entry);
    }

    public void log(LogLevel level, String message, String tag) {
        // Entries whose level ordinal is below the configured one are dropped. For example, with a
        // configured ordinal of 2, a message at ordinal 1 is discarded and one at ordinal 3 is
        // kept.
        if (level.ordinal() < this.config.getLogLevel().ordinal()) {
            return;
        }

        final Map<String, Object> data = MapUtils.pairMap("level", level.name(), "message", message);
        final LogEntry entry = new LogEntry("log", tag, data);
        addEntry(entry);
    }

    public void flush() {
        if (pendingEntries.isEmpty()) {
            return;
        }

        // Full endpoint URL: the configured host followed by the fixed path "/webrtc/1/log".
        final String url = String.format("https://%s%s", config.getHost(), "/webrtc/1/log");
        final String authToken = String.format("Bearer %s", this.authToken);
        // The batch holds a copy of the buffer; its entries leave the buffer when the request
        // completes.
        final LogBatch batch = new LogBatch(new ArrayList<>(pendingEntries));
        send(url, authToken, batch);
    }
}

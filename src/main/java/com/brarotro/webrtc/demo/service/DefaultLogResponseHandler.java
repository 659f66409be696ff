/*
 * Retrofit callback for log submissions that only writes to the log. A transport failure is logged
 * as a warning. Any response, including an HTTP error status, is logged as success.
 */
package com.brarotro.webrtc.demo.service;

import app.logging.TimestampedLogger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DefaultLogResponseHandler implements Callback<LogResponse> {

    private static final TimestampedLogger LOGGER = TimestampedLogger.forName(DefaultLogResponseHandler.class.getName());

    @Override
    public void onFailure(Call<LogResponse> call, Throwable t) {
        LOGGER.warn(String.format("Error submitting logs: %s.", t.toString()));
    }

    @Override
    public void onResponse(Call<LogResponse> call, Response<LogResponse> response) {
        LOGGER.info("Successfully submitted logs.");
    }

}

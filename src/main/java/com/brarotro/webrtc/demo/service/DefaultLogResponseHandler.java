package com.brarotro.webrtc.demo.service;

import app.logging.TimestampedLogger;

import h.b_2;
import h.d_2;
import h.r;

/**
 * Callback for log submission that only logs. onResponse reports success without looking at the
 * response it receives.
 */
public class DefaultLogResponseHandler implements d_2<LogResponse> {

    private static final TimestampedLogger LOGGER = TimestampedLogger.forName(DefaultLogResponseHandler.class.getName());

    @Override
    public void onFailure(b_2<LogResponse> call, Throwable t) {
        LOGGER.warn(String.format("Error submitting logs: %s.", t.toString()));
    }

    @Override
    public void onResponse(b_2<LogResponse> call, r<LogResponse> response) {
        LOGGER.info("Successfully submitted logs.");
    }

}

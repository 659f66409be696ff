/*
 * Base SDP observer that only logs: create and set failures at error level, successes at debug
 * level. Subclasses override just the callbacks they act on and inherit this logging for the rest.
 */
package com.brarotro.webrtc.sdk.impl.call.observer;

import common.core.util.logging.api.Logger;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class LoggingSdpObserver implements SdpObserver {

    private static final Logger LOGGER = Logger.getLogger(LoggingSdpObserver.class.getName());

    @Override
    public void onCreateFailure(String s) {
        LOGGER.error(String.format("[SDO] Failed to create description: %s", s));
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        LOGGER.debug(String.format("[SDO] Session description created: %s", sessionDescription));
    }

    @Override
    public void onSetFailure(String s) {
        LOGGER.error(String.format("[SDO] Failed to set description: %s", s));
    }

    @Override
    public void onSetSuccess() {
        // Logged after every successful set, whatever kind of description was applied.
        LOGGER.debug("[SDO] IncomingCallEvent set successfully.");
    }
}

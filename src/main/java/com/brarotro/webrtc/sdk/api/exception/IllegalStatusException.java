/*
 * A checked exception, so methods declaring it force their callers to catch or rethrow it; only a
 * message is kept.
 */
package com.brarotro.webrtc.sdk.api.exception;

/**
 * Thrown when an action is not allowed in the current state, with a message for the user.
 */
public class IllegalStatusException extends Exception {

    public IllegalStatusException(String message) {
        super(message);
    }
}

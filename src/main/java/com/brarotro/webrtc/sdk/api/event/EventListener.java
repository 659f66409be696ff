/*
 * Generic single-method listener, so any lambda taking a T can implement it.
 */
package com.brarotro.webrtc.sdk.api.event;

/**
 * Receives one kind of event; the event may be null.
 */
@FunctionalInterface
public interface EventListener<T> {
    void onEvent(T event);
}

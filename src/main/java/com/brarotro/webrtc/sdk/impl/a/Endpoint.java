/*
 * Wraps the identity of a call endpoint, which is the only value an instance holds and returns.
 */
package com.brarotro.webrtc.sdk.impl.a;

/**
 * Call endpoint class.
 */
public class Endpoint {

    private final String identity;

    public Endpoint(String identity) {
        this(identity, null);
    }

    public Endpoint(String identity, String displayName) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}

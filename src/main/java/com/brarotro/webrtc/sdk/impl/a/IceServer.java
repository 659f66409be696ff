/*
 * Holds one ICE server entry as an immutable value. The url, username and password are stored
 * exactly as passed, with no checks, and are read back through plain getters.
 */
package com.brarotro.webrtc.sdk.impl.a;

/**
 * An ICE server announced by the gateway; any part may be null.
 */
public class IceServer {

    private final String url;
    private final String username;
    private final String password;

    public IceServer(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }
}

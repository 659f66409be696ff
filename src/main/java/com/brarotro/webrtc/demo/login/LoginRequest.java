/*
 * Holds the single identity value sent as the JSON body of the login POST.
 */
package com.brarotro.webrtc.demo.login;

public class LoginRequest {

    private final String identity;

    public LoginRequest(String identity) {
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }
}

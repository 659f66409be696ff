/*
 * Immutable result of the login call: a token, an expiry kept as a string, and a list of numbers,
 * read back through getters.
 */
package com.brarotro.webrtc.demo.login;

import java.util.List;

public class LoginResponse {

    private final String token;
    private final String expiry;
    /**
     * Stored as given by the constructor, without copying.
     */
    private final List<Number> numbers;

    public LoginResponse(String token, String expiry, List<Number> numbers) {
        this.token = token;
        this.expiry = expiry;
        this.numbers = numbers;
    }

    public String getExpiry() {
        return expiry;
    }

    public List<Number> getNumbers() {
        return numbers;
    }

    public String getToken() {
        return token;
    }
}

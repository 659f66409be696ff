/*
 * Read-only holder of a number and its country code; with no setters or constructor arguments,
 * each field keeps what deserialization wrote, else null.
 */
package com.brarotro.webrtc.demo.login;

/**
 * One phone number of the login reply. Gson fills it from the reply and from the "numbers" list
 * saved in the settings.
 */
public class Number {

    private String number;
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public String getNumber() {
        return number;
    }
}

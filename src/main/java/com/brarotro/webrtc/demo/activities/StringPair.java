/*
 * Pairs a display label with a key; toString returns the label, so list widgets show it while code
 * reads getKey.
 */
package com.brarotro.webrtc.demo.activities;

public class StringPair {

    private String display;
    private String key;

    StringPair(String displayValue, String keyValue) {
        this.display = displayValue;
        this.key = keyValue;
    }

    String getKey() {
        return this.key;
    }

    String getDisplay(){
        return  this.display;
    }

    @Override
    public String toString() {
        return this.display;
    }
}

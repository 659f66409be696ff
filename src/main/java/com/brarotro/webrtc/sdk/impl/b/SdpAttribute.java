/*
 * Holds one SDP attribute line split into name, value and parameters; toString writes it back in
 * the a=name:value parameters form.
 */
package com.brarotro.webrtc.sdk.impl.b;

public class SdpAttribute {
    private final String name;
    private final String value;
    private final String parameters;

    public SdpAttribute(String name) {
        this(name, null, null);
    }

    public SdpAttribute(String name, String value) {
        this(name, value, null);
    }

    public SdpAttribute(String name, String value, String parameters) {
        this.name = name;
        this.value = value;
        this.parameters = parameters;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        // Parameters are printed only together with a value. For example, (ssrc, 111, cname:x)
        // prints a=ssrc:111 cname:x, and a name alone prints a=name.
        if (value != null && parameters != null) {
            return String.format("a=%s:%s %s", name, value, parameters);
        }

        if (value != null) {
            return String.format("a=%s:%s", name, value);
        }

        return String.format("a=%s", name);
    }
}

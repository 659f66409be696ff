/*
 * Wraps a raw JWT string and decodes its middle (payload) part into a JSONObject once, at
 * construction; getters then read claims from it with fallbacks. A decoding failure leaves an
 * empty claims object, so each claim getter returns its default instead of throwing.
 */
package com.brarotro.webrtc.sdk.impl.b;

import android.util.Base64;

import common.core.util.logging.api.Logger;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public final class JwtToken {

    private static final Logger LOGGER = Logger.getLogger(JwtToken.class.getName());

    private final String token;
    private final JSONObject claims;

    public JwtToken(String token) {
        this.token = token;
        this.claims = parseClaims(token);
    }

    /**
     * split runs before the try, so a null token throws. A token with no dot, bad base64url or a
     * non-JSON payload is caught and logged.
     */
    private JSONObject parseClaims(String token) {
        String[] parts = token.split("\\.");
        try {
            byte[] decoded = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP);
            return new JSONObject(new String(decoded, StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOGGER.error(String.format("JSON parsing error: %s", e.getMessage()));
            return new JSONObject();
        }
    }

    public String getName() {
        return claims.optString("name", null);
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns 0 when the exp claim is missing or not numeric.
     */
    public Long getExpiration() {
        return claims.optLong("exp", 0);
    }

    public String getIdentity() {
        return claims.optString("identity", null);
    }

    public String getRawToken() {
        return token;
    }

    /**
     * A non-null platform.host system property overrides the claim. Otherwise the location claim,
     * which is empty when missing, selects a default host, a dedicated host for "io", or a host
     * name with the location inserted.
     */
    public String getPortunusHost() {
        if (System.getProperty("platform.host") != null) return System.getProperty("platform.host");
        String location = claims.optString("location");
        if (location.isEmpty()) return "rtc.acme.example";
        if (location.equals("io")) return "rtc.io-acme.example";

        return "rtc-" + location + ".acme.example";
    }

}

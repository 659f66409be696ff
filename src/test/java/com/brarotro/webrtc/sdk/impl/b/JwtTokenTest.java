/*
 * Checks how JwtToken reads its identity and gateway host from the JSON claims in a token's middle
 * segment. The test clears the platform.host system property for its run and restores it
 * afterwards, because that setting would otherwise decide the host.
 */
package com.brarotro.webrtc.sdk.impl.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JwtTokenTest {

    /**
     * Builds a three-segment token with a fixed first segment, the given JSON claims as URL-safe
     * base64 without padding, and a literal last segment, so only the claims vary between cases.
     */
    private static JwtToken token(String claims) {
        return new JwtToken("e30." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig");
    }

    @Test
    public void gatewayHostFollowsTheLocationClaim() {
        // The local platform setting would override the claim.
        String platformHost = System.clearProperty("platform.host");
        try {
            // Without a location claim the host is the default. With "io" and "eu" the expected
            // hosts differ in shape, so the location is not placed into one fixed template.
            assertEquals("rtc.acme.example", token("{\"identity\":\"alice\"}").getPortunusHost());
            assertEquals("rtc.io-acme.example", token("{\"location\":\"io\"}").getPortunusHost());
            assertEquals("rtc-eu.acme.example", token("{\"location\":\"eu\"}").getPortunusHost());
            // A token that cannot be read has no claims: no identity, the default host.
            JwtToken unreadable = new JwtToken("opaque");
            assertNull(unreadable.getIdentity());
            assertEquals("rtc.acme.example", unreadable.getPortunusHost());
        } finally {
            // Only a value that existed before is put back; a property that was unset stays
            // cleared.
            if (platformHost != null) {
                System.setProperty("platform.host", platformHost);
            }
        }
    }
}

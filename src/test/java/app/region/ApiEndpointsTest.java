/*
 * Checks that ApiEndpoints.getBaseUrl returns the default host until a region is stored, and then
 * the host with that region in it. The platform.host property is cleared for the duration of the
 * test.
 */
package app.region;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiEndpointsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void usesTheDefaultUrlUntilARegionIsStored() {
        // The platform stand-in of other tests points every host at itself through this setting.
        String platformHost = System.clearProperty("platform.host");
        // The cleared value is restored in finally, so later tests still see it even when an
        // assertion fails.
        try {
            assertEquals("https://api.brarotro.com/", ApiEndpoints.getBaseUrl(context));

            // The very next getBaseUrl call must reflect the stored region, so the region is
            // looked up on each call.
            ApiEndpoints.setStoredLocation(context, "ny2");
            assertEquals("https://api-ny2.brarotro.com/", ApiEndpoints.getBaseUrl(context));
        } finally {
            if (platformHost != null) {
                System.setProperty("platform.host", platformHost);
            }
        }
    }
}

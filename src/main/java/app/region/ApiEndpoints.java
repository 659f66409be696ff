/*
 * Chooses the base URL for API requests and keeps the user's chosen region code in the login
 * preferences. getBaseUrl checks a system property first, then the stored code, and otherwise
 * falls back to the default URL. setStoredLocation and getStoredLocation share one preferences
 * file and key.
 */
package app.region;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class ApiEndpoints {

    /**
     * Maps short region codes to base URLs; every value ends with a slash, like the default and
     * the host override.
     */
    private static final Map<String, String> endpoints = new HashMap<>();

    static {
        endpoints.put("in", "https://api1-in.brarotro.com/");
        endpoints.put("ny2", "https://api-ny2.brarotro.com/");
        endpoints.put("sp3", "https://api-sp3.brarotro.com/");
        endpoints.put("id1", "https://api-id1.brarotro.com/");
        endpoints.put("hk2", "https://api-hk2.brarotro.com/");
        endpoints.put("my1", "https://api-my1.brarotro.com/");
    }

    private static final String DEFAULT_API_BASE_URL = "https://api.brarotro.com/";

    public static String getBaseUrl(Context context) {
        // A platform.host system property wins over any stored region and is wrapped with an https
        // scheme and a trailing slash.
        if (System.getProperty("platform.host") != null) return "https://" + System.getProperty("platform.host") + "/";
        String storedLocation = getStoredLocation(context);
        return storedLocation == null
                ? DEFAULT_API_BASE_URL
                : endpoints.get(storedLocation);
    }

    public static String getStoredLocation(Context context) {
        SharedPreferences settings = context.getSharedPreferences("webrtc-demo-login", Context.MODE_PRIVATE);
        return settings.getString("location", null);
    }

    public static void setStoredLocation(Context context, String location) {
        SharedPreferences settings = context.getSharedPreferences("webrtc-demo-login", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getBaseUrl already sees the new region.
        settings.edit().putString("location", location).apply();
    }

}

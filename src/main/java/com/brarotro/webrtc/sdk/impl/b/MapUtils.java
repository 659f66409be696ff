/*
 * Builds small mutable HashMaps of one or two entries, returning a new map on each call.
 */
package com.brarotro.webrtc.sdk.impl.b;

import java.util.HashMap;
import java.util.Map;

public final class MapUtils {

    public static Map<String, Object> singletonMap(String key, Object value) {
        Map<String, Object> result = new HashMap<>();
        result.put(key, value);

        return result;
    }

    /**
     * If both keys are equal, the second value replaces the first and the map has one entry.
     */
    public static Map<String, Object> pairMap(String firstKey, Object firstValue, String secondKey, Object secondValue) {
        Map<String, Object> result = new HashMap<>();
        result.put(firstKey, firstValue);
        result.put(secondKey, secondValue);

        return result;
    }

}

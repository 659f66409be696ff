package com.brarotro.webrtc.sdk.impl.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Both methods return a new mutable HashMap.
 */
public final class MapUtils {

    public static Map<String, Object> singletonMap(String key, Object object) {
        Map<String, Object> result = new HashMap<>();
        result.put(key, object);

        return result;
    }

    /**
     * If the two keys are equal, the second value wins.
     */
    public static Map<String, Object> pairMap(String key, Object object, String key2, Object object2) {
        Map<String, Object> result = new HashMap<>();
        result.put(key, object);
        result.put(key2, object2);

        return result;
    }

}

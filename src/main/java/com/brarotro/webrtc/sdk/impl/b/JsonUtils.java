/*
 * Parses JSON text into maps using one shared Gson instance, turning null input and parse errors
 * into an empty map instead of an exception.
 */
package com.brarotro.webrtc.sdk.impl.b;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import common.core.util.logging.api.Logger;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

public class JsonUtils {
    private static final Logger LOGGER = Logger.getLogger(JsonUtils.class.getName());

    private static final Gson GSON = new Gson();

    /**
     * The empty map returned for null or bad input is immutable, so callers must not add to it.
     */
    public static Map<String, String> parseStringMap(String json) {
        try {
            if (json == null) {
                return Collections.emptyMap();
            }

            // The anonymous TypeToken subclass keeps the generic Map<String, String> type
            // available to Gson at runtime.
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LOGGER.error(String.format("Error parsing json %s", e.getMessage()));
            return Collections.emptyMap();
        }
    }

    /**
     * Values are typed by Gson's defaults for Object, so JSON numbers arrive as Double and nested
     * objects as maps.
     */
    public static Map<String, Object> parseObjectMap(String json) {
        try {
            if (json == null) {
                return Collections.emptyMap();
            }

            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LOGGER.error(String.format("Error parsing json %s", e.getMessage()));
            return Collections.emptyMap();
        }
    }
}

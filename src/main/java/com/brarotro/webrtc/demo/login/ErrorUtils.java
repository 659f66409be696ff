/*
 * Turns a failed Retrofit response into a message. parseError checks the Content-Type header
 * first, and getError reads requestError.serviceException.text only for JSON bodies. Any other
 * content type, a missing key, bad JSON or an I/O error gives "Unknown error.".
 */
package com.brarotro.webrtc.demo.login;

import retrofit2.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorUtils {

    private static String getError(Response<?> response) {
        try {
            // The error body is read as a stream and consumed here. A missing nested key throws
            // JSONException, which the catch below handles.
            JSONObject json = new JSONObject(response.errorBody().string());
            return json.getJSONObject("requestError")
                    .getJSONObject("serviceException")
                    .getString("text");
        } catch (JSONException | IOException e) {
            return "Unknown error.";
        }
    }

    public static String parseError(Response<?> response) {
        String contentType = response.headers().get("Content-Type");
        if (contentType != null && contentType.contains("application/json")) {
            return getError(response);
        }
        return "Unknown error.";
    }

}

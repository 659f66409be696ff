/*
 * Registers this device's Firebase push token with the push registration endpoint and keeps the
 * last token the server accepted in private SharedPreferences, so the token can later be replaced
 * or unregistered. registerForPush fetches the token from FirebaseMessaging and passes it to
 * registerDeviceToken. updatePushRegistration sends the stored old token together with a new one.
 * unregisterFromPush deletes the stored token. Each blocking Retrofit call runs inside a task
 * given to TaskExecutor.runSequentially, and the stored token is changed only after a successful
 * response.
 */
package com.brarotro.webrtc.sdk.impl.fcm;

import android.content.Context;

import common.core.util.logging.api.Logger;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brarotro.webrtc.sdk.api.Status;
import com.brarotro.webrtc.sdk.api.event.EventListener;
import com.brarotro.webrtc.sdk.api.event.rtc.EnablePushNotificationResult;
import com.brarotro.webrtc.sdk.impl.b.TaskExecutor;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.IOException;

public class PushRegistrationService {

    private static final Logger LOGGER = Logger.getLogger(PushRegistrationService.class.getName());
    /**
     * Serves as both the SharedPreferences file name and the key inside it, and the value is the
     * last token the server accepted.
     */
    private static final String OLD_DEVICE_TOKEN_PREF = "com.brarotro.brarotro-rtc.OLD_DEVICE_TOKEN";

    /**
     * Built once when the class loads: the base URL host comes from the platform.host system
     * property, with a built-in default used when it is unset.
     */
    private static final PushRegistrationAPI pushRegistrationAPI = buildPushRegistrationAPI();

    public static void registerForPush(final String applicationKey, Context context, EventListener<EnablePushNotificationResult> callback) {
        LOGGER.debug("[FCM] Registering user for push.");
        // getToken completes asynchronously, and the listener only hands the work to a sequential
        // task, so the blocking save request does not run on the listener's own thread.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                tokenTask -> TaskExecutor.runSequentially(() -> {
                    // A null token ends the flow with an ERROR result, and nothing is stored.
                    if (tokenTask.getResult() == null) {
                        String message = "Could not obtain Firebase device token.";
                        LOGGER.error(String.format("[FCM] %s", message));
                        sendResult(callback, Status.ERROR, message);
                        return;
                    }
                    registerDeviceToken(applicationKey, context, tokenTask.getResult(), callback);
                })
        );
    }

    public static void unregisterFromPush(final String applicationKey, Context context) {
        String apiKey = String.format("Bearer %s", applicationKey);
        String token = getTokenFromSharedPreferences(context);
        // No stored token means no successful registration is on record, so no DELETE request is
        // sent.
        if (token == null) return;
        TaskExecutor.runSequentially(() -> deletePushRegistration(apiKey, token, context));
    }

    /**
     * Runs on the same sequential executor used for registration and unregistration, and has no
     * callback, so outcomes only reach the log.
     */
    static void updatePushRegistration(Context context, String newToken) {
        LOGGER.debug(String.format("[FCM] Updating token registration, NEW one: [%s].", newToken));
        TaskExecutor.runSequentially(() -> updateDeviceToken(context, newToken));
    }

    private static void deletePushRegistration(String apiKey, String token, Context context) {
        try {
            LOGGER.debug(String.format("[FCM] Unregistering device token [%s] from push.", token));
            Call<DeletePushRegistrationResponse> unregister = pushRegistrationAPI.unregister(new DeletePushRegistrationRequest(token), apiKey);
            Response<DeletePushRegistrationResponse> response = unregister.execute();
            // The stored token is cleared only when the HTTP call succeeds and the body reports it
            // unregistered; otherwise it stays stored for a later attempt.
            if (response.isSuccessful() && isTokenUnregistered(response.body())) {
                removeTokenFromSharedPreferences(context);
            } else {
                LOGGER.debug(String.format("[FCM] Failed to unregister device token [%s] from push.", token));
            }
        } catch (IOException e) {
            LOGGER.warn(String.format("[FCM] Failed to unregister device token: %s", e.getMessage()));
        }
    }

    /**
     * Reading the error body can itself throw IOException, which then lands in the catch of
     * updateDeviceToken instead of the warning built from this message.
     */
    private static String getErrorMessage(Response<UpdatePushRegistrationResponse> response) throws IOException {
        // For example "404 Not Found", with the error body's text appended when one exists.
        String errorMessage = String.format("%d %s", response.code(), response.message());
        if (response.errorBody() != null) {
            errorMessage = String.format("%s; %s", errorMessage, response.errorBody().string());
        }
        return errorMessage;
    }

    private static String getTokenFromSharedPreferences(Context context) {
        return context.getSharedPreferences(OLD_DEVICE_TOKEN_PREF, Context.MODE_PRIVATE).getString(OLD_DEVICE_TOKEN_PREF, null);
    }

    /**
     * A missing body counts as not unregistered.
     */
    private static boolean isTokenUnregistered(DeletePushRegistrationResponse body) {
        return body != null && body.getUnregistered();
    }

    private static void registerDeviceToken(String applicationKey, Context context, String token, EventListener<EnablePushNotificationResult> callback) {
        String apiKey = String.format("Bearer %s", applicationKey);
        try {
            LOGGER.debug(String.format("[FCM] Registering device token [%s] for push.", token));
            Call<SavePushRegistrationResponse> registerCall = pushRegistrationAPI.save(new SavePushRegistrationRequest(token), apiKey);
            Response<SavePushRegistrationResponse> response = registerCall.execute();
            // On success the callback gets SUCCESS and the token is stored; on an HTTP error
            // nothing is stored and response.message() goes into the ERROR result.
            if (response.isSuccessful()) {
                sendResult(callback, Status.SUCCESS, "Push registration successfully saved.");
                saveTokenToSharedPreferences(context, token);
            } else {
                String message = String.format("Failed to save device token. Error: %s", response.message());
                LOGGER.error(String.format("[FCM] %s", message));
                sendResult(callback, Status.ERROR, message);
            }
        } catch (IOException e) {
            // Network failures are reported through the callback with ERROR status, the same way
            // HTTP errors are.
            String message = String.format("Failed to save device token. Connection error: %s", e.getMessage());
            LOGGER.error(String.format("[FCM] %s", message));
            sendResult(callback, Status.ERROR, message);
        }
    }

    private static void removeTokenFromSharedPreferences(Context context) {
        context.getSharedPreferences(OLD_DEVICE_TOKEN_PREF, Context.MODE_PRIVATE).edit().remove(OLD_DEVICE_TOKEN_PREF).apply();
    }

    private static void saveTokenToSharedPreferences(Context context, String token) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a later getTokenFromSharedPreferences sees the new token.
        context.getSharedPreferences(OLD_DEVICE_TOKEN_PREF, Context.MODE_PRIVATE).edit().putString(OLD_DEVICE_TOKEN_PREF, token).apply();
    }

    /**
     * A null callback is allowed, and the result is then dropped.
     */
    private static void sendResult(EventListener<EnablePushNotificationResult> callback, Status status, String message) {
        if (callback != null) {
            callback.onEvent(new EnablePushNotificationResult(status, message));
        }
    }

    private static void updateDeviceToken(Context context, String newToken) {
        try {
            // oldToken is null when no token has been stored, and the update request is sent with
            // that null anyway.
            String oldToken = getTokenFromSharedPreferences(context);
            LOGGER.debug(String.format("[FCM] Got old token, OLD one: [%s] (NEW one: [%s]).", oldToken, newToken));
            Call<UpdatePushRegistrationResponse> updateCall = pushRegistrationAPI.update(new UpdatePushRegistrationRequest(oldToken, newToken));
            Response<UpdatePushRegistrationResponse> response = updateCall.execute();
            if (!response.isSuccessful()) {
                LOGGER.warn(String.format("[FCM] Error updating token registration for NEW token: [%s] (OLD one: [%s]). Message: %s", newToken, oldToken, getErrorMessage(response)));
            } else {
                // The new token is now the registered one, to unregister or replace later.
                saveTokenToSharedPreferences(context, newToken);
            }
        } catch (IOException e) {
            LOGGER.warn(String.format("[FCM] Error updating token registration for NEW token: [%s]. Message: %s", newToken, e.getMessage()));
        }
    }

    private static PushRegistrationAPI buildPushRegistrationAPI() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://" + System.getProperty("platform.host", "api.rtc-vendor.example") + "/webrtc/1/");
        builder.addConverterFactory(GsonConverterFactory.create());
        return builder.build().create(PushRegistrationAPI.class);
    }
}

/*
 * Handles the result of a Retrofit login request and moves both outcomes onto the UI thread of
 * LoginActivity. A failure or a non-successful response shows an error snackbar and resets the
 * login button; on auto-login it also refills the form. A successful response stores the username,
 * the encrypted password and the token in the given preferences. It then picks the phone number
 * and country code in the settings store from the returned numbers, saves the number list as JSON,
 * starts MainActivity and finishes the login screen.
 */
package com.brarotro.webrtc.demo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import app.logging.TimestampedLogger;
import app.settings.SettingsStore;
import app.ui.BlowfishCipher;
import app.ui.SnackbarHelper;
import com.google.gson.Gson;

import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.demo.login.ErrorUtils;
import com.brarotro.webrtc.demo.login.LoginResponse;
import com.brarotro.webrtc.demo.login.Number;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class LoginCallback implements Callback<LoginResponse> {

    private static final TimestampedLogger logger = TimestampedLogger.forName(LoginCallback.class.getName());

    private final LoginActivity activity;
    /**
     * Decides whether an error refills the login form and whether the login button is reset after
     * a success.
     */
    private final boolean autoLogin;
    private final String username;
    /**
     * Plain password from the constructor; it is refilled into the form on an auto-login error and
     * encrypted before it is stored.
     */
    private final String password;
    private final SharedPreferences preferences;
    private final Gson serializer;

    LoginCallback(LoginActivity activity,
                          boolean autoLogin,
                          String username,
                          String password,
                          SharedPreferences preferences) {
        this.activity = activity;
        this.autoLogin = autoLogin;
        this.username = username;
        this.password = password;
        this.preferences = preferences;
        this.serializer = new Gson();
    }

    @Override
    public void onFailure(Call<LoginResponse> call, Throwable t) {
        // Both callbacks post their work through runOnUiThread, so views and snackbars are touched
        // only on the UI thread.
        activity.runOnUiThread(() -> showError(t));
    }

    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        activity.runOnUiThread(() -> handleResponse(response));
    }

    /**
     * Checks whether the provided phone number belongs to given numbers list.
     * @param numbers The List of numbers to check against.
     * @param phoneNumber Phone number to check.
     * @return true if phone number is contained in given list of numbers.
     */
    private boolean containsNumber(List<Number> numbers, String phoneNumber) {
        for(Number number: numbers) {
            // Exact string match; a null phoneNumber never matches, because equals(null) is false,
            // so a null stored number counts as unmapped.
            if (number.getNumber().equals(phoneNumber))
                return true;
        }
        return false;
    }

    private String encryptPassword() {

        // If encryption throws, the error is logged and null is returned, and saveLogin then
        // stores that null as the password.
        String encryptedPassword = null;

        try {
            encryptedPassword = BlowfishCipher.encrypt(password);
        }
        catch(Exception e) {
            logger.error(String.format("Error while encrypting password ! Error: %s", e.getMessage()));
        }

        return encryptedPassword;
    }

    /**
     * Display error response.
     *
     * @param t The Throwable thrown at the failure.
     */
    private void showError(Throwable t) {
        String message = t.getMessage();
        reportError(autoLogin, this.username, this.password, message);
    }

    /**
     * Handle response after getting it.
     *
     * @param response The login response.
     */
    private void handleResponse(Response<LoginResponse> response) {
        // A response outside the 2xx range carries no login data, so ErrorUtils derives the
        // message to show from the response instead.
        if (!response.isSuccessful()) {
            String message = ErrorUtils.parseError(response);
            reportError(autoLogin, this.username, this.password, message);
            return;
        }

        saveLogin(response);
    }

    private void reportError(boolean autoLogin,
                             String username,
                             String password,
                             String message) {

        // Only a failed auto-login shows the form, filled with the credentials it tried; the error
        // is shown either way.
        if (autoLogin)
            activity.showLoginForm(username, password);

        showLoginError(message);
    }

    /**
     * Save the login data, and open the main activity.
     *
     * @param response The login response.
     */
    private void saveLogin(Response<LoginResponse> response) {

        LoginResponse loginResponse = response.body();
        final String token = loginResponse.getToken();
        final String encryptedPass = this.encryptPassword();

        // apply writes to disk in the background, but the new values are readable from these
        // preferences at once, before MainActivity starts.
        preferences.edit()
                .putString("username", username)
                .putString("password", encryptedPass)
                .putString("token", token)
                .apply();

        // Stored numbers from response
        SharedPreferences settingsPreferences = activity.getSharedPreferences("webrtc-demo-settings", Context.MODE_PRIVATE);
        SettingsStore settings = new SettingsStore(settingsPreferences);
        List<Number> numbers = loginResponse.getNumbers();
        // The stored number is read before applyNumber may replace it; applyDefaultCountry reads
        // it again afterwards, so the country code follows the number chosen here.
        String phoneNumber = settings.getPhoneNumber();
        boolean mapped = containsNumber(numbers, phoneNumber);

        // Example: stored B and returned [A, B] keeps B and sets B's country code; stored C or
        // null switches to A and sets A's country code.
        applyNumber(settings, phoneNumber, numbers, mapped);
        applyDefaultCountry(settings, numbers);

        // The whole list is saved under numbers in the settings preferences, an empty list
        // included.
        String numberList = serializer.toJson(numbers);
        settingsPreferences.edit().putString("numbers", numberList).apply();

        openMain(token);
    }

    /**
     * The first matching entry wins; if no entry matches the stored number, the country code is
     * left unchanged.
     */
    private void applyDefaultCountry(SettingsStore settings, List<Number> numbers) {
        String phoneNumber = settings.getPhoneNumber();
        for (Number number: numbers) {
            if (number.getNumber().equals(phoneNumber)) {
                settings.setCountryCode(number.getCountryCode());
                break;
            }
        }
    }

    /**
     * Called only with a non-empty list, so numbers.get(0) exists; the first number replaces a
     * stored number that is null or not among the returned ones.
     */
    private void applyFirstNumber(SettingsStore settings, List<Number> numbers, String phoneNumber, boolean mapped) {
        boolean isEmpty = phoneNumber == null;
        boolean shouldReset = isEmpty || !mapped;
        if (shouldReset) {
            String defaultPhoneNumber = numbers.get(0).getNumber();
            settings.setPhoneNumber(defaultPhoneNumber);
        }
    }

    /**
     * When the response has no numbers, the stored phone number is cleared to null.
     */
    private void applyNumber(SettingsStore settings, String phoneNumber, List<Number> numbers, boolean mapped) {
        boolean hasNumbers = !numbers.isEmpty();
        if (hasNumbers) {
            applyFirstNumber(settings, numbers, phoneNumber, mapped);
        } else {
            settings.setPhoneNumber(null);
        }
    }

    /**
     * Display error snackbar.
     *
     * @param message The error message.
     */
    private void showLoginError(String message) {
        final String customMessage = "Account not configured on Examplecorp WebRTC platform. Please contact your account manager";

        // Only this exact server text is replaced; any other message, none included, is shown as
        // received.
        if("Nonexistent identity.".equals(message)) message = customMessage;

        SnackbarHelper.showError(
                activity.findViewById(R.id.username),
                message);

        this.activity.setLoginButtonState(true, View.GONE);
    }

    private void openMain(String token) {

        // The identity and token extras hand the session to MainActivity; finish removes the login
        // screen so that back does not return to it.
        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        intent.putExtra("identity", this.username);
        intent.putExtra("token", token);

        this.activity.startActivity(intent);
        this.activity.finish();
        // This reset happens only when autoLogin is off.
        if (!autoLogin) {
            this.activity.setLoginButtonState(true, View.GONE);
        }
    }
}

/*
 * Exercises the sign-in screen against the shared platform server. It covers form validation and a
 * fresh sign-in that stores the token, the username, the encrypted password and the phone numbers.
 * It also covers failures that show the server's messages, and the start-up paths where a stored
 * token opens main directly or, once expired, is replaced by signing in again with the stored
 * credentials. Login state lives in the webrtc-demo-login preferences and the numbers in
 * webrtc-demo-settings; the fields open both, so tests can seed them before setup and read them
 * afterwards.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import app.settings.SettingsStore;
import app.ui.BlowfishCipher;
import com.auth0.android.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.brarotro.webrtc.demo.Device;
import com.brarotro.webrtc.demo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Date;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences login = context.getSharedPreferences("webrtc-demo-login", Context.MODE_PRIVATE);
    /**
     * The phone number and country are read through SettingsStore, while the raw numbers list is
     * read directly from the same preferences.
     */
    private final SettingsStore settings = new SettingsStore(context.getSharedPreferences("webrtc-demo-settings", Context.MODE_PRIVATE));

    /**
     * The click only starts the sign-in; callers wait on isFinishing, or on the button becoming
     * enabled again, to see how it ended.
     */
    private static LoginActivity submit(String username, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.start_button).performClick();
        return activity;
    }

    /** The identity MainActivity was opened for, after checking that it got the stored token. */
    private String openedMainFor(LoginActivity activity) {
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The token handed to MainActivity must be the stored one, and the identity extra must
        // equal that token's identity claim.
        assertEquals(login.getString("token", null), main.getStringExtra("token"));
        assertEquals(main.getStringExtra("identity"), new JWT(main.getStringExtra("token")).getClaim("identity").asString());
        return main.getStringExtra("identity");
    }

    private void store(String username, String password, String token) throws Exception {
        // Seeds the state LoginActivity finds on start, with the password encrypted through
        // BlowfishCipher the way a sign-in leaves it.
        login.edit().putString("username", username).putString("password", BlowfishCipher.encrypt(password)).putString("token", token).apply();
    }

    @Test
    public void showsTheFormWhenNothingIsStoredAndFlagsAnEmptyUsername() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText username = activity.findViewById(R.id.username);
        assertEquals("", username.getText().toString());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.locationDropdownLayout).getVisibility());

        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.findViewById(R.id.start_button).performClick();

        // With only the password filled in, the click sets the required-field error on the
        // username and leaves the button enabled and the spinner hidden.
        assertEquals(activity.getString(R.string.error_field_required), username.getError().toString());
        assertTrue(activity.findViewById(R.id.start_button).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void signsInOpensMainAndStoresTheTokenCredentialsAndNumbers() throws Exception {
        PlatformServer.shared();
        // The mixed-case name is signed in and later found stored in lower case.
        LoginActivity activity = submit("Alice", "alice-secret");
        // Straight after the click the button is disabled and loading is shown until the request
        // completes.
        assertFalse(activity.findViewById(R.id.start_button).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());

        Device.await(activity::isFinishing);

        assertEquals("alice", openedMainFor(activity));
        assertEquals("alice", login.getString("username", null));
        assertEquals("alice-secret", BlowfishCipher.decrypt(login.getString("password", null)));
        // Alice's numbers from the platform fill both the chosen number with its country and the
        // full numbers list.
        assertEquals("447700900101", settings.getPhoneNumber());
        assertEquals("GB", settings.getCountryCode());
        String numbers = context.getSharedPreferences("webrtc-demo-settings", Context.MODE_PRIVATE).getString("numbers", "");
        assertTrue(numbers, numbers.contains("\"12025550101\"") && numbers.contains("\"US\""));
    }

    @Test
    public void aStoredNumberOfTheUserStaysAndItsCountryFollowsWhileAUserWithoutNumbersClearsIt() throws Exception {
        PlatformServer.shared();
        // A chosen number that belongs to the user is kept, and the country is changed to that
        // number's.
        settings.setPhoneNumber("12025550101");
        LoginActivity alice = submit("alice", "alice-secret");
        Device.await(alice::isFinishing);
        assertEquals("12025550101", settings.getPhoneNumber());
        assertEquals("US", settings.getCountryCode());

        // Clearing the login preferences makes dave's sign-in start with no stored token or
        // credentials.
        login.edit().clear().apply();
        LoginActivity dave = submit("dave", "dave-secret");
        Device.await(dave::isFinishing);
        // A user without numbers clears the chosen number but leaves the country as it was.
        assertNull(settings.getPhoneNumber());
        assertEquals("US", settings.getCountryCode());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndAnUnknownIdentityTheAccountMessage() throws Exception {
        PlatformServer.shared();
        LoginActivity wrong = submit("alice", "bob-secret");
        Device.await(() -> wrong.findViewById(R.id.start_button).isEnabled());
        assertEquals("Invalid credentials.", Device.snackbar(wrong));
        assertEquals(View.GONE, wrong.findViewById(R.id.loading).getVisibility());
        assertFalse(wrong.isFinishing());
        // A failed sign-in stores no token.
        assertNull(login.getString("token", null));

        LoginActivity unknown = submit("zoe", "zoe-secret");
        Device.await(() -> unknown.findViewById(R.id.start_button).isEnabled());
        assertEquals("Account not configured on Examplecorp WebRTC platform. Please contact your account manager",
                Device.snackbar(unknown));

        // A request that fails without a message still ends in the error state.
        LoginActivity failed = Robolectric.setupActivity(LoginActivity.class);
        // Puts the screen in the loading state by hand, so only the failure path can restore the
        // button.
        failed.setLoginButtonState(false, View.VISIBLE);
        // Calls the callback's failure path directly, with a null call and an IOException that
        // carries no message; the snackbar then shows empty text.
        new LoginCallback(failed, false, "alice", "alice-secret", login).onFailure(null, new IOException());
        assertEquals("", Device.snackbar(failed));
        assertTrue(failed.findViewById(R.id.start_button).isEnabled());
    }

    @Test
    public void aStoredValidTokenOpensMainWithoutSigningIn() throws Exception {
        PlatformServer platform = PlatformServer.shared();
        // A sign-in with this password would fail: only the stored token can open the main screen.
        store("alice", "stale-secret", platform.token("alice"));

        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        assertEquals("alice", openedMainFor(activity));
        // Opening main from the stored token never shows the action bar of the form.
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void anExpiredStoredTokenSignsInAgainAndAFailedRetryRefillsTheFormWithTheError() throws Exception {
        PlatformServer.shared();
        String expired = com.auth0.jwt.JWT.create().withClaim("identity", "alice")
                .withExpiresAt(new Date(System.currentTimeMillis() - 3_600_000)).sign(Algorithm.HMAC256("any key"));
        store("alice", "alice-secret", expired);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        Device.await(activity::isFinishing);
        assertEquals("alice", openedMainFor(activity));
        // The expired token is replaced by the one from the new sign-in.
        assertFalse(expired.equals(login.getString("token", null)));

        // This time the stored password is wrong, so the sign-in on start fails.
        store("alice", "stale-secret", expired);
        LoginActivity retry = Robolectric.setupActivity(LoginActivity.class);
        // The wait checks that the button exists before reading its state, because findViewById
        // returns null until the form is inflated.
        Device.await(() -> retry.findViewById(R.id.start_button) != null && retry.findViewById(R.id.start_button).isEnabled());
        // After the failure the form is refilled with the stored credentials and shows the
        // server's error.
        assertEquals("alice", ((EditText) retry.findViewById(R.id.username)).getText().toString());
        assertEquals("stale-secret", ((EditText) retry.findViewById(R.id.password)).getText().toString());
        assertEquals("Invalid credentials.", Device.snackbar(retry));
        assertTrue(retry.getSupportActionBar().isShowing());
    }
}

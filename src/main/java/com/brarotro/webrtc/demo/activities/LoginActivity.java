package com.brarotro.webrtc.demo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.region.ApiEndpoints;
import app.logging.TimestampedLogger;
import app.ui.BlowfishCipher;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.auth0.android.jwt.JWT;

import com.google.android.material.textfield.TextInputLayout;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.demo.login.LoginRequest;
import com.brarotro.webrtc.demo.login.LoginService;

import okhttp3.Credentials;

import retrofit2.Retrofit;

import java.util.Objects;

/**
 * Signs the user in and then opens MainActivity with the username and token. onCreate reads the
 * saved username, the decrypted password and the token from the "webrtc-demo-login" preferences.
 * When both credentials are present and the intent has not turned auto-login off, it either goes
 * on with a token that isTokenValid accepts or logs in again in the background. Otherwise it swaps
 * the auto-login layout for the login form, whose region dropdown stores the API location that
 * later sets the login base URL. Logins go through Retrofit with HTTP basic auth, and a
 * LoginCallback receives the result together with the activity, credentials and preferences.
 */
public class LoginActivity extends AppCompatActivity {

    private static final TimestampedLogger LOG = TimestampedLogger.forName(LoginActivity.class.getName());
    /**
     * Display names paired with the location keys ApiEndpoints stores; Europe's key is null, so
     * choosing it stores null.
     */
    private static final StringPair[] REGIONS = {
            new StringPair("Europe", null),
            new StringPair("North America", "ny2"),
            new StringPair("South America", "sp3"),
            new StringPair("Asia", "hk2"),
            new StringPair("India", "in"),
            new StringPair("Indonesia", "id1"),
            new StringPair("Malaysia", "my1")
    };

    /**
     * Bound as optional views: under the auto-login layout any that are missing stay null, and
     * showLoginForm binds again after switching to the form.
     */
    @BindView(R.id.username)
    EditText usernameInput;
    @BindView(R.id.password)
    EditText passwordInput;
    @BindView(R.id.start_button)
    Button startButton;
    @BindView(R.id.loading)
    ProgressBar progressBar;
    @BindView(R.id.advancedButton)
    TextView advancedButton;
    @BindView(R.id.locationDropdownLayout)
    TextInputLayout locationDropdownLayout;
    @BindView(R.id.locationDropdown)
    AutoCompleteTextView locationDropdown;

    /**
     * Set in onCreate before it is used anywhere, and passed on to LoginCallback.
     */
    private SharedPreferences preferences;

    /**
     * The action bar is hidden during automatic sign-in; a stored token that isTokenValid accepts
     * skips the network login, and otherwise the login runs with autoLogin set to true.
     */
    private void proceedWithStoredCredentials(String username, String password, String token) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        if (isTokenValid(token)) {
            openMainActivity(this, username, token);
        } else {
            performLogin(username, password, true);
        }
    }

    private boolean shouldAutoLogin(boolean autoLoginDisabled, String username, String password) {
        // Auto-login needs a non-empty saved username and password and no opt-out from the
        // launching intent.
        return !autoLoginDisabled && !username.isEmpty() && !password.isEmpty();
    }

    /**
     * Used when decryption fails: the stored string is taken as it is, written back encrypted, and
     * returned unchanged. If encryption also fails, only a warning is logged and the same string
     * is still returned.
     */
    private String reencryptStoredPassword() {
        String password = preferences.getString("password", "");
        // Try to re-encrypt password if exception occurs when decrypting
        try {
            String encryptedPassword = BlowfishCipher.encrypt(password);
            preferences.edit().putString("password", encryptedPassword).apply();
        } catch (Exception e) {
            LOG.warn(String.format("Error while encrypting password. Error: %s", e.getMessage()));
        }
        return password;
    }

    private String getStoredPassword() {
        String encryptedPassword = preferences.getString("password", "");

        try {
            // Any exception from decrypting leads to reencryptStoredPassword.
            return BlowfishCipher.decrypt(encryptedPassword);
        } catch (Exception e) {
            return reencryptStoredPassword();
        }
    }

    private void hideKeyboard(View view) {
        ((InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                view.getWindowToken(), 0
        );
    }

    private boolean isTokenValid(String token) {
        // With no saved token, isTokenValid returns false, so a fresh login is performed.
        if (token == null) {
            return false;
        }

        JWT jwtToken = new JWT(token);
        // isExpired is given 60 seconds of leeway on the token's time claims.
        return !jwtToken.isExpired(60L);
    }

    private void onLocationSelected(AdapterView<?> parent, View view, int position, long id) {
        // The key may be null, as for Europe.
        String key = ((StringPair) parent.getItemAtPosition(position)).getKey();
        ApiEndpoints.setStoredLocation(getApplicationContext(), key);
    }

    private void onUsernameFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            hideKeyboard(view);
        }
    }

    private void onPasswordFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            hideKeyboard(view);
        }
    }

    private boolean onLayoutTouch(View loginLayout, View v, MotionEvent event) {
        // Clearing focus fires the focus listeners, which hide the keyboard; this runs on every
        // touch event the layout gets, not only on a tap.
        usernameInput.clearFocus();
        passwordInput.clearFocus();
        return loginLayout.performClick();
    }

    private void performLogin(String username, String password, boolean autoLogin) {
        // The username goes both in the request body and, with the password, in the basic auth
        // header.
        String encodedBasicAuth = Credentials.basic(username, password);

        // A new client is built for each login against the base URL of the stored region, so a
        // region picked in the dropdown applies to the next attempt.
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(ApiEndpoints.getBaseUrl(getApplicationContext()));
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());

        Retrofit retrofit = builder.build();
        LoginService loginService = retrofit.create(LoginService.class);

        loginService.login(new LoginRequest(username), encodedBasicAuth)
                .enqueue(new LoginCallback(this, autoLogin, username, password, preferences));
    }

    private void setupFocusListeners() {
        // The fields are optional bindings and may be null.
        if (this.usernameInput != null) {
            this.usernameInput.setOnFocusChangeListener(this::onUsernameFocusChanged);
        }
        if (this.passwordInput != null) {
            this.passwordInput.setOnFocusChangeListener(this::onPasswordFocusChanged);
        }
    }

    private void setupTouchListener() {
        View loginLayout = findViewById(R.id.login_layout);
        if (loginLayout != null) {
            loginLayout.setOnTouchListener((v, event) -> onLayoutTouch(loginLayout, v, event));
        }
    }

    private void openMainActivity(LoginActivity loginActivity, String username, String token) {
        Intent intent = new Intent(loginActivity.getApplicationContext(), MainActivity.class);
        intent.putExtra("identity", username);
        intent.putExtra("token", token);

        loginActivity.startActivity(intent);
        // Finishing removes the login screen from the back stack once MainActivity starts.
        loginActivity.finish();
    }

    /**
     * Package-private so other classes in this package can call it; login passes (false, VISIBLE)
     * while a request runs and (true, GONE) after a validation error.
     */
    void setLoginButtonState(boolean enabled, int visibility) {
        startButton.setEnabled(enabled);
        progressBar.setVisibility(visibility);
    }

    void showLoginForm(String username, String password) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

        // Replaces the auto-login layout and binds again so the form's views fill the fields.
        setContentView(R.layout.login_activity);
        ButterKnife.bind(this);

        usernameInput.setText(username);
        passwordInput.setText(password);

        // Set selected region in the dropdown to the last one the user manually selected
        ArrayAdapter<StringPair> adapter = new ArrayAdapter<>(this, R.layout.location_dropdown_item, REGIONS);
        locationDropdown.setAdapter(adapter);

        // The first region whose key equals the stored location is shown, for example a stored
        // "sp3" shows "South America" and a stored null shows "Europe"; if nothing matches, the
        // text is left unchanged.
        for (StringPair region : REGIONS) {
            if (Objects.equals(ApiEndpoints.getStoredLocation(getApplicationContext()), region.getKey())) {
                // false turns off filtering, so setting the text does not open the suggestion
                // list.
                locationDropdown.setText(region.getDisplay(), false);
                break;
            }
        }

        locationDropdown.setOnItemClickListener(this::onLocationSelected);
    }

    @OnClick(R.id.start_button)
    @Optional
    void login() {
        // The button is disabled and the spinner shown first; each validation failure turns them
        // back.
        setLoginButtonState(false, View.VISIBLE);

        usernameInput.setError(null);
        passwordInput.setError(null);

        // The username is lowercased before it is checked or sent; the password is taken exactly
        // as typed.
        String username = usernameInput.getText().toString().toLowerCase();
        String password = passwordInput.getText().toString();

        // The username is checked before the password, so only one error shows at a time.
        if (TextUtils.isEmpty(username)) {
            usernameInput.setError(getString(R.string.error_field_required));
            usernameInput.requestFocus();
            setLoginButtonState(true, View.GONE);
        } else if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.error_field_required));
            passwordInput.requestFocus();
            setLoginButtonState(true, View.GONE);
        } else {
            performLogin(username, password, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the task behind other apps instead of closing the login screen.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The auto-login layout comes first; binding against it can leave form fields null.
        setContentView(R.layout.auto_login_activity);
        ButterKnife.bind(this);

        preferences = this.getSharedPreferences("webrtc-demo-login", Context.MODE_PRIVATE);
        String username = preferences.getString("username", "");
        String password = getStoredPassword();

        Bundle bundle = getIntent().getExtras();
        // Auto-login is off only when the extras hold a true "autoLoginDisabled".
        boolean autoLoginDisabled = bundle != null && bundle.getBoolean("autoLoginDisabled");

        if (shouldAutoLogin(autoLoginDisabled, username, password)) {
            // Defaults to null when no token is saved, which isTokenValid rejects.
            String token = preferences.getString("token", null);
            proceedWithStoredCredentials(username, password, token);
        } else {
            showLoginForm(username, password);
            // Touch and focus listeners are attached only on the form path.
            setupTouchListener();
            setupFocusListeners();
        }
    }

    @OnClick(R.id.advancedButton)
    @Optional
    void showLocationDropdown() {
        Drawable expandLess = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.expand_less_icon);
        // setCompoundDrawables uses bounds exactly as set, so each icon needs its intrinsic size
        // set first.
        expandLess.setBounds(0, 0, expandLess.getIntrinsicWidth(), expandLess.getIntrinsicHeight());

        Drawable expandMore = androidx.core.content.ContextCompat.getDrawable(this, R.drawable.expand_more_icon);
        expandMore.setBounds(0, 0, expandMore.getIntrinsicWidth(), expandMore.getIntrinsicHeight());

        // The button toggles the dropdown: hides it and shows the expand-more arrow when it is
        // visible, otherwise shows it with the expand-less arrow.
        if (locationDropdownLayout.getVisibility() == View.VISIBLE) {
            advancedButton.setCompoundDrawables(null, null, expandMore, null);
            locationDropdownLayout.setVisibility(View.GONE);
        } else {
            advancedButton.setCompoundDrawables(null, null, expandLess, null);
            locationDropdownLayout.setVisibility(View.VISIBLE);
        }
    }
}

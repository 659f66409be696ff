/*
 * Sign-in runs in a fixed order: prepare the media player and foreground process, grant
 * permissions, submit the real login form, build the main screen from the intent the login
 * started, then wait until the platform holds this device's push token for the identity. Tests
 * then use call, created and shown to build the screens the app starts. Every wait goes through
 * until, which is also the only place ActiveCallService is created, fed its start intents and
 * destroyed, so the live service instance is kept between waits in callService.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Process;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.brarotro.webrtc.demo.Device;
import com.brarotro.webrtc.demo.activities.service.ActiveCallService;
import com.brarotro.webrtc.demo.android.R;
import com.google.firebase.messaging.FirebaseMessaging;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.platform.PlatformServer;

/**
 * A user signed in through the login form to the app on the platform stand-in, on the main screen
 * and registered for push, with call and camera permissions granted. It plays the host's part: it
 * builds the screens the app starts and hands the call service the starts the app sends it.
 */
class SignedInApp {

    /**
     * Every instance uses the one shared PlatformServer, so a ScriptedPeer connected to it reaches
     * the signed-in user.
     */
    final PlatformServer platform = PlatformServer.shared();
    final Application application = RuntimeEnvironment.getApplication();
    /**
     * The push token is read once when the object is built; sign-in counts as done only when the
     * platform stores this same value for the identity.
     */
    final String deviceToken = FirebaseMessaging.getInstance().getToken().getResult();
    final MainActivity main;
    private final ActivityController<MainActivity> mainScreen;
    /**
     * Null while no service is running; until creates it on the first start and clears it again
     * when the service stops itself.
     */
    private ServiceController<ActiveCallService> callService;

    SignedInApp(String identity) throws Exception {
        // The device's media player plays any tone the app asks for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The app is in the foreground while its screens show.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(application.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // Both permissions are granted up front; tests that need a denial revoke one afterwards.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(identity);
        ((EditText) login.findViewById(R.id.password)).setText(identity + "-secret");
        login.findViewById(R.id.start_button).performClick();
        // A one-slot array lets the polling lambda keep the intent it finds, since a lambda cannot
        // assign a local variable.
        Intent[] signedIn = new Intent[1];
        until(() -> (signedIn[0] = shadowOf(login).getNextStartedActivity()) != null);
        // setup() takes the main screen through create, start, resume and visible, using the
        // intent the login form started.
        mainScreen = Robolectric.buildActivity(MainActivity.class, signedIn[0]).setup();
        main = mainScreen.get();
        until(() -> deviceToken.equals(platform.deviceToken(identity)));
    }

    /** Runs the main looper and delivers started services until the condition holds (10 s max). */
    void until(BooleanSupplier condition) throws InterruptedException {
        Device.await(() -> {
            // Drains every service start requested so far. Starts for other services are dropped,
            // and those for ActiveCallService go to one shared instance, created on demand.
            for (Intent start; (start = shadowOf(application).getNextStartedService()) != null; ) {
                if (!start.getComponent().getClassName().equals(ActiveCallService.class.getName())) continue;
                if (callService == null) callService = Robolectric.buildService(ActiveCallService.class).create();
                // Every start is delivered with flags 0 and start id 1.
                callService.get().onStartCommand(start, 0, 1);
                // A service that stopped itself during the command is destroyed and forgotten, so
                // the next start builds a fresh one.
                if (shadowOf(callService.get()).isStoppedBySelf()) {
                    callService.destroy();
                    callService = null;
                }
            }
            // The condition is checked only after pending starts are handled, so it can see their
            // effects.
            return condition.getAsBoolean();
        });
    }

    /** Creates the activity the given context started last, as the system would. */
    static <T extends Activity> ActivityController<T> created(Context from, Class<T> type) {
        // Takes the next started-activity intent from the context's shadow, so each start is
        // consumed once. The assert fails if a different screen was started, and a null intent
        // throws when no screen was started.
        Intent intent = shadowOf((ContextWrapper) from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).create();
    }

    /** Brings a created activity on screen. */
    static <T extends Activity> T shown(ActivityController<T> created) {
        // A null saved state gives a fresh screen, taken through start, post-create, resume and
        // visible in that order.
        return created.start().postCreate(null).resume().visible().get();
    }

    /** Places a call from the main screen's section; the call screen it starts is created. */
    ActivityController<ActiveCallActivity> call(DemoSection section, String destination, boolean video) {
        // The section's code is used as its tab index.
        main.tabLayout.getTabAt(section.getCode()).select();
        ((EditText) main.findViewById(R.id.destination)).setText(destination);
        // The video flag only chooses which button is clicked.
        main.findViewById(video ? R.id.call_video : R.id.call).performClick();
        return created(main, ActiveCallActivity.class);
    }

    /** The user comes back to the main screen from another one. */
    void backToMain() {
        // Pausing and resuming the kept controller, then marking it top-resumed, replays the
        // callbacks a returning screen gets.
        mainScreen.pause().resume().topActivityResumed(true);
    }

    /** Flips a switch on a settings screen (SettingsActivity, MagicActivity) by its key. */
    void flip(Class<? extends AppCompatActivity> screen, String key) {
        AppCompatActivity settings = Robolectric.setupActivity(screen);
        // The first fragment in the activity's fragment manager is taken as the preference
        // fragment, so the screen must hold it there.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        fragment.findPreference(key).performClick();
    }
}

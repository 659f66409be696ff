/*
 * Drives the app by hand on the JVM rather than checking it: it brings up the shared platform
 * server, opens the launcher screen, can sign in, and records every screen it reaches. start opens
 * each activity and calls record, and record numbers the files through the screens counter.
 * printTexts walks the view tree for record. The main looper is idled by hand because nothing else
 * runs the posted work in this test.
 */
package com.brarotro.webrtc.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarotro.webrtc.demo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.platform.PlatformServer;

/**
 * Starts the app on the JVM: the platform stand-in from stubs/, then the manifest's launcher
 * activity under Robolectric. Given -Dstart.user and -Dstart.password, it signs in through the form
 * and opens the main screen. Each screen shown is recorded: its visible texts are printed and its
 * window is saved as target/start-N-name.png. Run it with
 * {@code mvn -o test -Dtest=StartApp -Dstart.user=alice -Dstart.password=alice-secret}; its name
 * keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Counts recorded screens across one run, so file names go start-1-..., start-2-... in the
     * order shown.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // The server has to be up before the first activity, because the login screen's requests
        // go to it.
        PlatformServer.shared();
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is taken from the manifest, so this follows whichever activity is the
        // launcher. With no launcher activity it is null and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        record("login", login);

        String user = System.getProperty("start.user");
        // With no user given, or when the launcher screen has no sign-in button, the run ends
        // after the first recording.
        if (user == null || login.findViewById(R.id.start_button) == null) return;
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
        View signIn = login.findViewById(R.id.start_button);
        signIn.performClick();
        Intent next;
        // The sign-in goes to the server off the main thread, so the outcome is polled for at most
        // ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        // Each pass sleeps 20 ms for the network threads and then idles the main looper so their
        // posted callbacks run. The loop ends when a new activity has started, when the button is
        // enabled again (the attempt ended without one), or at the deadline.
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        } while (next == null && !signIn.isEnabled() && System.currentTimeMillis() < end);
        // When no screen was started the login screen is recorded a second time, so its state
        // after the attempt, such as an error text, is kept as well.
        if (next == null) {
            record("login", login);
            return;
        }
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Work the new screen posted during setup runs before it is drawn and its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        record("main", main);
    }

    /** Prints the texts shown in the activity's window and saves the window as a PNG. */
    private void record(String name, Activity activity) throws Exception {
        View window = activity.getWindow().getDecorView();
        // The pre-increment makes the first file number 1, e.g. target/start-1-login.png, then
        // target/start-2-main.png.
        File png = new File("target", "start-" + ++screens + "-" + name + ".png");
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ", " + png + ")");
        printTexts(window);
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window,
        // system bars included.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The stream closes even if compression throws; quality 100 has no effect for PNG, which
        // is lossless.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Prints in depth-first order, a parent's own text before its children, so the output follows
     * the layout tree.
     */
    private static void printTexts(View view) {
        // Hidden views are skipped, along with all their children, because isShown is false for a
        // view under a hidden parent.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint. Otherwise the transformation is applied, so a
            // password field prints its masked form and not the typed secret.
            CharSequence shown = text.getText().length() == 0 ? text.getHint() : text.getTransformationMethod() == null
                    ? text.getText() : text.getTransformationMethod().getTransformation(text.getText(), text);
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

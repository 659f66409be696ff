/*
 * Checks the feedback screen's initial state, then that submitted text reaches the platform's log
 * store under the signed-in identity, with debug logs attached only when the switch is on. The
 * stored helper polls the platform's logs until an entry matches both the identity and the text.
 * Each submission is therefore found by its own unique text rather than by its position among
 * entries written by other tests.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.brarotro.webrtc.demo.Device;
import com.brarotro.webrtc.demo.android.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** The log event the identity uploaded with this feedback, once the platform has stored it. */
    private static JsonObject stored(PlatformServer platform, String identity, String feedback) throws InterruptedException {
        // A one-element array lets the polling lambda hand the match out, because a lambda can
        // only capture effectively final locals.
        JsonObject[] event = new JsonObject[1];
        Device.await(() -> {
            for (JsonObject log : platform.logs()) {
                // Matching on the serialized entry finds the text whichever field holds it; the
                // exact feedback field is asserted after the wait. If several entries match, the
                // last one in the list wins.
                if (log.get("identity").getAsString().equals(identity) && log.get("entry").toString().contains(feedback)) {
                    event[0] = log.getAsJsonObject("entry");
                }
            }
            return event[0] != null;
        });
        assertEquals(feedback, event[0].getAsJsonObject("data").get("feedback").getAsString());
        return event[0];
    }

    @Test
    public void opensWithAnEmptyFormAndDebugLogsOff() {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);

        EditText text = activity.findViewById(R.id.feedback_text);
        Switch debugLogs = activity.findViewById(R.id.debug_logs);
        assertEquals("", text.getText().toString());
        assertFalse(debugLogs.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.feedback_button).getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void submitsTheFeedbackWithTheDebugLogsWhenAskedAndThePlatformStoresIt() throws Exception {
        PlatformServer platform = PlatformServer.shared();
        // The screen takes its token from the login preferences, so bob's token is stored before
        // the activity is set up.
        RuntimeEnvironment.getApplication().getSharedPreferences("webrtc-demo-login", Context.MODE_PRIVATE)
                .edit().putString("token", platform.token("bob")).apply();
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        EditText text = activity.findViewById(R.id.feedback_text);
        // The nano time suffix makes the text unique, so entries left by other tests on the shared
        // platform cannot match.
        String feedback = "Echo on calls " + System.nanoTime();

        text.setText(feedback);
        activity.findViewById(R.id.feedback_button).performClick();
        assertEquals("Thank you for your feedback.", Device.snackbar(activity));
        // A successful submission clears the text field.
        assertEquals("", text.getText().toString());
        JsonObject plain = stored(platform, "bob", feedback);
        assertEquals("android-feedback", plain.get("event").getAsString());
        assertFalse(plain.getAsJsonObject("data").has("logs"));

        ((Switch) activity.findViewById(R.id.debug_logs)).setChecked(true);
        // A new text keeps the second entry apart from the first one, which must not carry logs.
        text.setText(feedback + " again");
        activity.findViewById(R.id.feedback_button).performClick();
        assertTrue(stored(platform, "bob", feedback + " again").getAsJsonObject("data").has("logs"));
    }
}

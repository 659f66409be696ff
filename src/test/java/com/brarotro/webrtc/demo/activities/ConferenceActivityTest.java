/*
 * Starts a conference join that cannot succeed because the media permissions are not granted. It
 * checks the error state the screen then shows, with its buttons and room id, and that recreating
 * the screen keeps the room id and still ends in closing.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarotro.webrtc.demo.Device;
import com.brarotro.webrtc.demo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConferenceActivityTest {

    @Test
    public void aJoinThatCannotStartShowsTheEndedStateAndCloses() throws Exception {
        // Without the microphone and camera permissions the conference cannot start.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ConferenceActivity.class)
                .setAction("START_CONFERENCE")
                .putExtra("conferenceId", "room-1");
        // The controller is kept so the same screen can be recreated below.
        ActivityController<ConferenceActivity> screen = Robolectric.buildActivity(ConferenceActivity.class, start).setup();
        ConferenceActivity activity = screen.get();

        TextView status = activity.findViewById(R.id.conference_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Only the prefix of the error text is checked, so whichever error code the SDK reports
        // passes.
        assertTrue(status.getText().toString().startsWith(activity.getString(R.string.error_reason, "")));
        assertEquals("room-1", ((TextView) activity.findViewById(R.id.conference_id)).getText().toString());
        // Only close is offered, since there is no conference to leave.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.leave).getVisibility());


        // Rebuilt from its saved state, as after a restored process, the screen comes back.
        screen.recreate();
        assertEquals("room-1", ((TextView) screen.get().findViewById(R.id.conference_id)).getText().toString());
        // Finishing is awaited on the recreated instance, which recreate makes the controller's
        // current one.
        Device.await(screen.get()::isFinishing);
    }
}

/*
 * Opens the active-call screen with no call behind it and checks that it shows the terminated
 * reason, hides both sets of call buttons and then closes itself.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.brarotro.webrtc.demo.Device;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.sdk.api.ErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActiveCallActivityTest {

    @Test
    public void withNoCallShowsTheCallTerminatedStateAndCloses() throws Exception {
        // setupActivity uses a default intent, so the screen has no call to show.
        ActiveCallActivity activity = Robolectric.setupActivity(ActiveCallActivity.class);

        TextView status = activity.findViewById(R.id.call_status);
        assertEquals(activity.getString(R.string.error_reason, ErrorCode.EC_CALL_TERMINATED.getName()),
                status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.call_actions_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.incoming_call_actions_layout).getVisibility());

        // The screen finishes some time after setup, so this polls through Device.await rather
        // than checking at once.
        Device.await(activity::isFinishing);
    }
}

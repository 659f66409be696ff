package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.brarotro.webrtc.demo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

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
}

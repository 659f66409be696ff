package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.brarotro.webrtc.demo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void showsTheFormWhenNothingIsStoredAndFlagsAnEmptyUsername() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText username = activity.findViewById(R.id.username);
        assertEquals("", username.getText().toString());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.locationDropdownLayout).getVisibility());

        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.findViewById(R.id.start_button).performClick();

        assertEquals(activity.getString(R.string.error_field_required), username.getError().toString());
        assertTrue(activity.findViewById(R.id.start_button).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }
}

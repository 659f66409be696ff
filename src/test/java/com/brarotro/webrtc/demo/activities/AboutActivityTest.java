/*
 * Checks the About screen's two version summaries. It also checks that only the seventh tap on the
 * SDK version opens the Magic screen. Both summaries are compared with fixed strings, so a version
 * change means changing this test too.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.brarotro.webrtc.demo.activities.about.AboutActivity;
import com.brarotro.webrtc.demo.activities.magic.MagicActivity;
import com.brarotro.webrtc.demo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionsAndSevenTapsOnTheSdkVersionOpenTheMagicMenu() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.about_list);
        assertEquals("1.11.13", fragment.findPreference("appVersion").getSummary());
        Preference sdkVersion = fragment.findPreference("sdkVersion");
        assertEquals("1.11.16", sdkVersion.getSummary());

        // Six taps must start nothing; the hidden menu needs exactly seven.
        for (int i = 0; i < 6; i++) {
            sdkVersion.performClick();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        sdkVersion.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), started.getComponent().getClassName());
        // Building the started screen from the intent it was given checks that the intent really
        // opens MagicActivity without throwing.
        Robolectric.buildActivity(MagicActivity.class, started).setup();
    }
}

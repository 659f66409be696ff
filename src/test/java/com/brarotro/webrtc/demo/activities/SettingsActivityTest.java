/*
 * Checks the settings screen against its preference file. Values written into the
 * webrtc-demo-settings SharedPreferences before the activity starts must show on the switches.
 * Clicks on the switches must be readable through a SettingsStore over the same preferences.
 * Picking a number in the phone number dialog must save that number and its country code and show
 * the number as the row's summary.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.SettingsStore;
import com.brarotro.webrtc.demo.activities.settings.PhoneNumberPreference;
import com.brarotro.webrtc.demo.activities.settings.SettingsActivity;
import com.brarotro.webrtc.demo.activities.settings.SettingsFragment;
import com.brarotro.webrtc.demo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesShowAndWriteTheStoreAndTheNumberDialogSavesThePick() {
        // The preferences are seeded before setupActivity so the fragment reads them as it builds.
        // Ringing is stored off while vibration and media stats are left unset, and the asserts
        // below show their defaults to be on and off.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("webrtc-demo-settings", Context.MODE_PRIVATE);
        prefs.edit()
                .putBoolean("use_ringing", false)
                .putString("numbers", "[{\"number\":\"+4930123\",\"countryCode\":\"de\"},"
                        + "{\"number\":\"+3312345\",\"countryCode\":\"fr\"}]")
                .apply();
        // The store wraps the same preferences object, so it reads what the screen writes without
        // reopening the file.
        SettingsStore store = new SettingsStore(prefs);

        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        SettingsFragment fragment = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("settings_fragment");
        SwitchPreference ringing = fragment.findPreference("settingsRinging");
        SwitchPreference vibration = fragment.findPreference("settingsVibration");
        SwitchPreference mediaStats = fragment.findPreference("settingsMediaStats");
        assertFalse(ringing.isChecked());
        assertTrue(vibration.isChecked());
        assertFalse(mediaStats.isChecked());

        // Each click inverts its switch, so the store reads the opposite of each value checked
        // above.
        ringing.performClick();
        vibration.performClick();
        mediaStats.performClick();
        assertTrue(store.isUseRinging());
        assertFalse(store.isUseVibration());
        assertTrue(store.isUseMediaStats());

        // The number row is bound once the list is laid out; the pick goes through the dialog.
        RecyclerView list = fragment.getListView();
        list.measure(0, 0);
        // A 1080 by 1920 layout gives the list room to bind the number row, whose summary view is
        // looked up after the pick.
        list.layout(0, 0, 1080, 1920);
        PhoneNumberPreference numberPreference = fragment.findPreference("phoneNumberPreference");
        numberPreference.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.phone_number_setting), numberPreference.getTitle());
        ListView numbers = dialog.findViewById(R.id.list);
        assertEquals(2, numbers.getAdapter().getCount());
        // Position 1 is the second stored entry, the fr number; idling the main looper lets the
        // dialog's click handling and dismissal finish before the checks.
        numbers.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        assertEquals("+3312345", store.getPhoneNumber());
        assertEquals("fr", store.getCountryCode());
        assertFalse(dialog.isShowing());
        TextView summary = list.findViewById(R.id.summary);
        assertEquals("+3312345", summary.getText().toString());
    }
}

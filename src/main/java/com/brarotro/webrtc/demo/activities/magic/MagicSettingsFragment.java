/*
 * Shows the magic_preferences screen and mirrors its auto-answer switch into SettingsStore, the
 * same webrtc-demo-settings store that the call services read. The switch is set from the store
 * when the screen is built, and each change is written back through onAutoAnswerChanged.
 */
package com.brarotro.webrtc.demo.activities.magic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.brarotro.webrtc.demo.android.R;

import app.settings.SettingsStore;

public class MagicSettingsFragment extends PreferenceFragmentCompat {
    private SettingsStore settings;

    /**
     * newValue is parsed from its string form, so anything other than "true" in any letter case
     * stores false. Returning true lets the switch keep the new state.
     */
    private boolean onAutoAnswerChanged(Preference preference, Object newValue) {
        settings.setAutoAnswer(Boolean.parseBoolean(newValue.toString()));
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.magic_preferences, rootKey);
        SharedPreferences sharedPrefs = getActivity()
            .getSharedPreferences("webrtc-demo-settings", Context.MODE_PRIVATE);
        settings = new SettingsStore(sharedPrefs);
        SwitchPreference autoAnswerPreference = findPreference("settingsAutoAnswer");

        autoAnswerPreference.setChecked(settings.isAutoAnswer());
        autoAnswerPreference.setOnPreferenceChangeListener(this::onAutoAnswerChanged);
    }
}

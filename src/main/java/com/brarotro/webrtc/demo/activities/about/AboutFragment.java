/*
 * Fills the about list from the preferences XML, sets fixed version summaries, and counts taps on
 * the SDK version entry to open MagicActivity.
 */
package com.brarotro.webrtc.demo.activities.about;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.brarotro.webrtc.demo.activities.magic.MagicActivity;
import com.brarotro.webrtc.demo.android.R;

public class AboutFragment extends PreferenceFragmentCompat {

    /**
     * Kept only in this fragment instance, so the count restarts at 0 whenever the fragment is
     * recreated.
     */
    private int magicClickCount = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        Preference preference = findPreference("appVersion");
        preference.setSummary("1.11.13");
        Preference magicPreference = findPreference("sdkVersion");
        magicPreference.setOnPreferenceClickListener(this::onMagicClick);
        magicPreference.setSummary("1.11.16");
    }

    private boolean onMagicClick(Preference preference) {
        // The third tap shows the hint and the seventh opens MagicActivity; later taps trigger
        // neither, since the count only grows. Returning false lets the preference's own click
        // handling go on.
        ++magicClickCount;
        if (magicClickCount == 3) {
            Toast.makeText(getContext(), "Click 7 times for magic menu.", Toast.LENGTH_SHORT).show();
        }
        if (magicClickCount == 7) {
            Intent intent = new Intent(getContext(), MagicActivity.class);
            getContext().startActivity(intent);
        }
        return false;
    }
}

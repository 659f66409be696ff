/*
 * Shows the app settings from an XML preference screen. Values are kept through SettingsStore over
 * the "webrtc-demo-settings" preferences. The three switches are loaded from the store when the
 * screen is created, and each change is written back through a listener. The phone number row
 * opens a dialog listing the numbers stored as JSON under "numbers". The user's choice is saved
 * and pushed straight into the already bound PhoneNumberPreference, so the row updates without a
 * rebind.
 */
package com.brarotro.webrtc.demo.activities.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import app.settings.SettingsStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.brarotro.webrtc.demo.activities.settings.flags.NumberListAdapter;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.demo.login.Number;

import java.lang.reflect.Type;
import java.util.List;

public class SettingsFragment extends PreferenceFragmentCompat {

    private SettingsStore preferenceStore;
    private final Gson gson = new Gson();

    /**
     * Saves both the number and its country code before the row is updated, so a later rebind
     * reads the same values that are shown now.
     */
    private void onNumberSelected(NumberListAdapter adapter, PhoneNumberPreference phoneNumberPreference, AlertDialog dialog, AdapterView<?> adapterView, View view, int position, long l) {
        String phoneNumber = adapter.getItem(position).getNumber();
        String countryCode = adapter.getItem(position).getCountryCode();
        preferenceStore.setPhoneNumber(phoneNumber);
        preferenceStore.setCountryCode(countryCode);
        phoneNumberPreference.setSummary(phoneNumber);
        phoneNumberPreference.setFlagCountry(countryCode);
        dialog.dismiss();
    }

    /**
     * A SwitchPreference gives a Boolean, so toString() yields "true" or "false". Returning true
     * accepts the new state; false would keep the switch unchanged.
     */
    private boolean onRingingChanged(Preference preference, Object o) {
        preferenceStore.setUseRinging(Boolean.parseBoolean(o.toString()));
        return true;
    }

    private boolean onVibrationChanged(Preference preference, Object o) {
        preferenceStore.setUseVibration(Boolean.parseBoolean(o.toString()));
        return true;
    }

    private boolean onMediaStatsChanged(Preference preference, Object o) {
        preferenceStore.setUseMediaStats(Boolean.parseBoolean(o.toString()));
        return true;
    }

    /**
     * The raw List is the availableNumbers list parsed in onCreatePreferences. Returning true
     * marks the click as handled.
     */
    private boolean showNumberDialog(PhoneNumberPreference phoneNumberPreference, List numbers, Preference preference) {
        LayoutInflater li = LayoutInflater.from(getContext());
        View promptsView = li.inflate(R.layout.number_list_dialog, null);
        ListView listView = promptsView.findViewById(R.id.list);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.DialogTheme);
        dialog.setView(promptsView);
        dialog.setTitle(phoneNumberPreference.getTitle());
        // The empty handler is enough, because an AlertDialog button closes the dialog on its own.
        dialog.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
        });
        // show() returns the dialog, which is kept so the item click handler can dismiss it.
        AlertDialog alert = dialog.show();
        NumberListAdapter adapter = new NumberListAdapter(getContext());
        // The list is filled after the dialog is already visible; the rows appear once the adapter
        // is attached.
        adapter.addAll(numbers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, position, l) -> onNumberSelected(adapter, phoneNumberPreference, alert, adapterView, view, position, l));
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preferences must be inflated before any findPreference call below, or those calls
        // return null.
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);
        SharedPreferences prefs = getActivity().getSharedPreferences("webrtc-demo-settings", Context.MODE_PRIVATE);
        preferenceStore = new SettingsStore(prefs);
        SwitchPreference switchRinging = findPreference("settingsRinging");
        SwitchPreference switchVibration = findPreference("settingsVibration");
        SwitchPreference switchMediaStats = findPreference("settingsMediaStats");
        PhoneNumberPreference phoneNumberPreference = findPreference("phoneNumberPreference");

        // The switches are set from the store each time the screen is created, so SettingsStore
        // decides what they show.
        switchRinging.setChecked(preferenceStore.isUseRinging());
        switchVibration.setChecked(preferenceStore.isUseVibration());
        switchMediaStats.setChecked(preferenceStore.isUseMediaStats());

        String numbers = prefs.getString("numbers", null);
        Type type = new TypeToken<List<Number>>() {
        }.getType();
        // fromJson returns null for a missing key, which this check treats the same as an empty
        // list.
        List<Number> availableNumbers = gson.fromJson(numbers, type);
        if (availableNumbers == null || availableNumbers.isEmpty()) {
            // An unselectable preference gets no clicks, so showNumberDialog never runs with a
            // null or empty list.
            phoneNumberPreference.setSelectable(false);
        }

        switchRinging.setOnPreferenceChangeListener((preference, o) -> onRingingChanged(preference, o));
        switchVibration.setOnPreferenceChangeListener((preference, o) -> onVibrationChanged(preference, o));
        switchMediaStats.setOnPreferenceChangeListener((preference, o) -> onMediaStatsChanged(preference, o));
        // availableNumbers is captured as parsed here; later changes to "numbers" are seen only
        // when the fragment is created again.
        phoneNumberPreference.setOnPreferenceClickListener(preference -> showNumberDialog(phoneNumberPreference, availableNumbers, preference));
    }
}

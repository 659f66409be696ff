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
import c.b.b.f_2;
import c.b.b.z.a_2;

import com.brarotro.webrtc.demo.activities.settings.flags.NumberListAdapter;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.demo.login.Number;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Binds the three switches and the number picker to the "webrtc-demo-settings" store.
 * PhoneNumberPreference reads the same store.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    private SettingsStore preferenceStore;
    private final f_2 gson = new f_2();

    /**
     * Saves number and country code together, so the stored-code branch in PhoneNumberPreference
     * finds the flag without searching the list. The row is then updated at once.
     */
    private void onNumberSelected(NumberListAdapter adapter, PhoneNumberPreference phoneNumberPreference, AlertDialog dialog, AdapterView<?> adapterView, View view, int position, long l) {
        String phoneNumber = adapter.getItem(position).getNumber();
        String countryCode = adapter.getItem(position).getCountryCode();
        preferenceStore.setPhoneNumber(phoneNumber);
        preferenceStore.setCountryCode(countryCode);
        phoneNumberPreference.x0(phoneNumber);
        phoneNumberPreference.setFlagCountry(countryCode);
        dialog.dismiss();
    }

    private boolean onRingingChanged(Preference preference, Object o) {
        // Only the text "true", in any case, enables the setting. Returning true lets the switch
        // keep its new value.
        preferenceStore.setRingingEnabled(Boolean.parseBoolean(o.toString()));
        return true;
    }

    private boolean onVibrationChanged(Preference preference, Object o) {
        preferenceStore.setVibrationEnabled(Boolean.parseBoolean(o.toString()));
        return true;
    }

    private boolean onMediaStatsChanged(Preference preference, Object o) {
        preferenceStore.setMediaStatsEnabled(Boolean.parseBoolean(o.toString()));
        return true;
    }

    /**
     * The list was parsed once in onCreatePreferences. Numbers saved later appear only after the
     * screen is built again.
     */
    private boolean showNumberDialog(PhoneNumberPreference phoneNumberPreference, List numbers, Preference preference) {
        LayoutInflater li = LayoutInflater.from(u());
        View promptsView = li.inflate(R.layout.number_list_dialog, null);
        ListView listView = (ListView) promptsView.findViewById(R.id.list);

        AlertDialog.Builder dialog = new AlertDialog.Builder(u(), R.style.DialogTheme);
        dialog.setView(promptsView);
        dialog.setTitle(phoneNumberPreference.E());
        // Cancel has an empty handler, so it only closes the dialog.
        dialog.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
        });
        // The shown dialog is kept so the item listener can dismiss it after a pick.
        AlertDialog alert = dialog.show();
        NumberListAdapter adapter = new NumberListAdapter(u());
        adapter.addAll(numbers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, position, l) -> onNumberSelected(adapter, phoneNumberPreference, alert, adapterView, view, position, l));
        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_preferences, rootKey);
        // The file name must match the one PhoneNumberPreference uses, or the two show different
        // values.
        SharedPreferences prefs = m().getSharedPreferences("webrtc-demo-settings", Context.MODE_PRIVATE);
        preferenceStore = new SettingsStore(prefs);
        SwitchPreference switchRinging = b("settingsRinging");
        SwitchPreference switchVibration = b("settingsVibration");
        SwitchPreference switchMediaStats = b("settingsMediaStats");
        PhoneNumberPreference phoneNumberPreference = b("phoneNumberPreference");

        switchRinging.H0(preferenceStore.isRingingEnabled());
        switchVibration.H0(preferenceStore.isVibrationEnabled());
        switchMediaStats.H0(preferenceStore.isMediaStatsEnabled());

        // Parsed once and captured by the click listener below.
        String numbers = prefs.getString("numbers", null);
        Type type = new a_2<List<Number>>() {
        }.e();
        List<Number> availableNumbers = gson.i(numbers, type);
        // A missing or empty list takes this branch.
        if (availableNumbers == null || availableNumbers.isEmpty()) {
            phoneNumberPreference.w0(false);
        }

        switchRinging.t0((preference, o) -> onRingingChanged(preference, o));
        switchVibration.t0((preference, o) -> onVibrationChanged(preference, o));
        switchMediaStats.t0((preference, o) -> onMediaStatsChanged(preference, o));
        phoneNumberPreference.u0(preference -> showNumberDialog(phoneNumberPreference, availableNumbers, preference));
    }
}

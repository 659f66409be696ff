/*
 * Shows the selected phone number with a country flag in a custom settings row. It reads the JSON
 * list stored under "numbers" and the chosen number and country code, all from the same
 * "webrtc-demo-settings" preferences that SettingsFragment writes. The view fields are set only in
 * onBindViewHolder, so getTitle, setFlagCountry and setSummary work only after the first bind.
 */
package com.brarotro.webrtc.demo.activities.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.settings.SettingsStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.brarotro.webrtc.demo.activities.settings.flags.CountryFlagLoader;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.demo.login.Number;

import java.lang.reflect.Type;
import java.util.List;

public class PhoneNumberPreference extends Preference {

    private TextView titleView;
    private TextView summaryView;
    private ImageView flagView;
    private final Gson gson = new Gson();
    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * Context that was passed in.
     */
    private final SharedPreferences prefs = getContext().getSharedPreferences("webrtc-demo-settings", Context.MODE_PRIVATE);
    private final SettingsStore userSettings = new SettingsStore(prefs);

    public PhoneNumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the text of the bound title view, not the preference's own title.
     */
    @Override
    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setFlagCountry(String flagCountryCode) {
        CountryFlagLoader.loadFlag(flagView, flagCountryCode);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // If the key is missing, Gson's fromJson gets null and returns null, which sends control
        // to the "no numbers" branch.
        String numbersString = prefs.getString("numbers", null);
        Type numberType = new TypeToken<List<Number>>() {
        }.getType();
        List<Number> availableNumbers = gson.fromJson(numbersString, numberType);

        titleView = (TextView) holder.findViewById(R.id.title);
        summaryView = (TextView) holder.findViewById(R.id.summary);
        flagView = (ImageView) holder.findViewById(R.id.image);

        if (availableNumbers != null && !availableNumbers.isEmpty()) {
            String phoneNumber = userSettings.getPhoneNumber();
            String countryCode = userSettings.getCountryCode();
            summaryView.setText(phoneNumber);
            flagView.setVisibility(View.VISIBLE);
            // The flag comes from the stored country code when there is no stored number or a code
            // is saved. Otherwise the stored number is looked up in the list. For example, if the
            // number is set but the code is null, the loop finds the matching entry and shows that
            // entry's flag.
            if (phoneNumber == null || countryCode != null) {
                CountryFlagLoader.loadFlag(flagView, countryCode);
            } else {
                // The first match wins because of the break. If nothing matches, no flag is
                // loaded.
                for (Number number : availableNumbers) {
                    if (number.getNumber().equals(phoneNumber)) {
                        CountryFlagLoader.loadFlag(flagView, number.getCountryCode());
                        break;
                    }
                }
            }
        } else {
            summaryView.setText(R.string.no_available_numbers);
            // INVISIBLE keeps the flag's space in the layout, so the text does not shift.
            flagView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        // Needs a prior bind, like getTitle().
        summaryView.setText(summary);
    }
}

/*
 * Hosts SettingsFragment full screen, with an action-bar up arrow that acts as Back.
 */
package com.brarotro.webrtc.demo.activities.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brarotro.webrtc.demo.android.R;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Up goes to the previous screen through the back handling, not to a parent activity
        // declared elsewhere.
        this.onBackPressed();
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, rather than add, stops a recreated activity from ending up with two settings
        // fragments, one restored and one new.
        transaction.replace(R.id.settings_list, new SettingsFragment(), "settings_fragment");
        transaction.commit();
    }
}

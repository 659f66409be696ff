/*
 * Hosts MagicSettingsFragment in the magic_menu container and shows an up arrow in the action bar.
 * onSupportNavigateUp sends that arrow to onBackPressed and returns true to mark it handled.
 */
package com.brarotro.webrtc.demo.activities.magic;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brarotro.webrtc.demo.android.R;

public class MagicActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, rather than add, swaps out whatever fragment the container already holds when
        // onCreate runs again.
        transaction.replace(R.id.magic_menu, new MagicSettingsFragment(), "magic_settings_fragment");
        transaction.commit();
    }
}

/*
 * Shows the about screen: onCreate sets the layout, turns on the action bar's up arrow and places
 * an AboutFragment in the about_list container. Pressing up takes the same path as the back
 * button.
 */
package com.brarotro.webrtc.demo.activities.about;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brarotro.webrtc.demo.android.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever the container already holds, so a recreated activity still
        // ends up with one fragment.
        fragmentTransaction.replace(R.id.about_list, new AboutFragment());
        fragmentTransaction.commit();
    }
}

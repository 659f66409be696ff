package com.brarotro.webrtc.demo.activities.magic;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.e_2;
import androidx.fragment.app.w;

import com.brarotro.webrtc.demo.android.R;

/**
 * Screen that hosts MagicSettingsFragment under the tag magic_settings_fragment.
 */
public class MagicActivity extends e_2 {

    @Override
    public boolean R() {
        onBackPressed();
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magic_activity);

        M().t(true);
        M().u(true);
        w transaction = D().l();
        transaction.o(R.id.magic_menu, new MagicSettingsFragment(), "magic_settings_fragment");
        transaction.g();
    }
}

package com.brarotro.webrtc.demo.activities.about;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brarotro.webrtc.demo.android.R;

/**
 * Hosts AboutFragment; onCreate passes a new instance with R.id.about_list to a fragment
 * transaction.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    public boolean R() {
        onBackPressed();
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        M().t(true);
        M().u(true);

        FragmentTransaction fragmentTransaction = D().l();
        fragmentTransaction.n(R.id.about_list, new AboutFragment());
        fragmentTransaction.g();
    }
}

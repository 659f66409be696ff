/*
 * Uses Picasso to load a flag image for a country code into an ImageView, from a web address built
 * from the code, a style and a size. If the load fails, the planet_flag drawable is shown.
 */
package com.brarotro.webrtc.demo.activities.settings.flags;

import android.widget.ImageView;

import com.brarotro.webrtc.demo.android.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CountryFlagLoader {

    public static void loadFlag(ImageView flagView, String flagCountryCode) {
        RequestCreator flagRequest = Picasso.get().load(String.format("%s/%s/%s/%s.png", "https://www.countryflags.io", flagCountryCode, "flat", "48"));
        flagRequest.error(R.drawable.planet_flag);
        flagRequest.into(flagView);
    }
}

/*
 * An ArrayAdapter of Number entries; each row shows the number's text and a flag from
 * CountryFlagLoader.
 */
package com.brarotro.webrtc.demo.activities.settings.flags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.demo.login.Number;

public class NumberListAdapter extends ArrayAdapter<Number> {

    public NumberListAdapter(Context context) {
        super(context, R.layout.number_list_item);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only inflated when none is available. With a null parent,
        // the root layout's width and height attributes are ignored.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.number_list_item, null);
        }
        TextView numberView = convertView.findViewById(R.id.tvNumber);
        ImageView flagView = convertView.findViewById(R.id.ivFlag);
        Number number = getItem(position);
        numberView.setText(number.getNumber());
        // Picasso cancels any earlier request still aimed at the same ImageView, so a recycled row
        // never shows another number's flag.
        CountryFlagLoader.loadFlag(flagView, number.getCountryCode());
        return convertView;
    }
}

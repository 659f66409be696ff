/*
 * Builds each call log row from a CallLogEntry: the peer, a formatted duration or a missed-call
 * label, the date and time, a direction icon, and a call button whose tap goes to the
 * CallLogListener. Missed incoming calls are drawn in the secondary color and all other rows in
 * white.
 */
package com.brarotro.webrtc.demo.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.calllog.CallDirection;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brarotro.webrtc.demo.activities.CallLogEntry;
import com.brarotro.webrtc.demo.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CallLogAdapter extends ArrayAdapter<CallLogEntry> {

    private final CallLogListener listener;
    /**
     * One formatter is shared by every adapter, and its locale is fixed to the default when the
     * class loads.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    public CallLogAdapter(Context context, CallLogListener listener) {
        super(context, R.layout.call_log_item);
        this.listener = listener;
    }

    /**
     * Turns seconds into (MM:SS), or into (HH:MM:SS) once an hour is reached: 59 gives (00:59) and
     * 3661 gives (01:01:01).
     */
    private String formatDuration(int duration){
        int seconds = duration % 60;
        long minutes = TimeUnit.SECONDS.toMinutes(duration) % 60;
        long hours = TimeUnit.SECONDS.toHours(duration);
        if(hours == 0) {
            return String.format(Locale.getDefault(),"(%02d:%02d)", minutes, seconds);
        } else {
            return String.format(Locale.getDefault(),"(%02d:%02d:%02d)", hours, minutes, seconds);
        }
    }

    private String formatDateTime(long timestamp){
        Date d = new Date(timestamp);
        return dateFormat.format(d);
    }

    /**
     * Any answered value other than 1 gets the missed icon in either direction; UNKNOWN gets the
     * error icon, and any other direction gets the call-end icon.
     */
    private int iconFor(boolean answered, CallDirection direction) {
        switch (direction) {
            case INCOMING_CALL:
                return !answered ? R.drawable.call_missed_icon : R.drawable.call_received_icon;

            case OUTGOING_CALL:
                return !answered ? R.drawable.call_missed_outgoing_icon : R.drawable.call_made_icon;

            case UNKNOWN:
                return R.drawable.error_icon;

            default:
                return R.drawable.call_end_icon;
        }
    }

    private void handleCallClick(CallLogEntry log, View view){
        listener.onCallFromLog(log);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so each text, color and icon below is set again.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.call_log_item, null);
        }

        CallLogEntry log = getItem(position);
        TextView tvPeer = view.findViewById(R.id.tvPeer);
        TextView tvDuration = view.findViewById(R.id.tvDuration);
        TextView tvDateTime = view.findViewById(R.id.tvDateTime);
        ImageView ivCallTypeIcon = view.findViewById(R.id.ivCallTypeIcon);
        String duration = formatDuration(log.getDuration());
        CallDirection callDirection = log.getDirection();
        // Only an incoming call with answered == 0 is drawn as missed here, while iconFor treats
        // any value other than 1 as unanswered. An unanswered outgoing call therefore keeps white
        // text but gets the missed-outgoing icon.
        if(callDirection.equals(CallDirection.INCOMING_CALL) && log.getAnswered() == 0) {
            int color = ContextCompat.getColor(getContext(), R.color.colorSecondary);
            tvPeer.setTextColor(color);
            tvDuration.setTextColor(color);
            tvDateTime.setTextColor(color);
            // The duration is replaced by a label, such as Missed video call when video is 1.
            duration = String.format("Missed %s call", log.getVideo() == 1 ? "video" : "audio");
        } else {
            // White is set explicitly so that a row recycled from a missed call loses its color.
            tvPeer.setTextColor(Color.WHITE);
            tvDuration.setTextColor(Color.WHITE);
            tvDateTime.setTextColor(Color.WHITE);
        }
        tvDuration.setText(duration);
        FloatingActionButton callIcon = view.findViewById(R.id.call_from_log);
        // The call button shows the video icon when the logged call was video, and the audio icon
        // otherwise.
        Drawable drawable = ContextCompat.getDrawable(getContext(), log.getVideo() == 1 ? R.drawable.call_video_icon : R.drawable.call_icon);
        callIcon.setImageDrawable(drawable);
        callIcon.setOnClickListener(v -> handleCallClick(log, v));
        tvPeer.setText(log.getPeer());
        tvDateTime.setText(formatDateTime(log.getTimestamp()));
        boolean answered = log.getAnswered() == 1;
        int icon = iconFor(answered, callDirection);
        Drawable d = ContextCompat.getDrawable(getContext(), icon);
        ivCallTypeIcon.setImageDrawable(d);

        return view;
    }
}

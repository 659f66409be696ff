/*
 * Builds each row of the active users list from an ActiveUser: its name, initials, a tint chosen
 * from the identity, a status dot and a divider. Taps and long presses on a row are forwarded to
 * the ActiveUserActionListener passed in.
 */
package com.brarotro.webrtc.demo.activities.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brarotro.webrtc.demo.active.ActiveUser;
import com.brarotro.webrtc.demo.android.R;

public class ActiveUsersAdapter extends ArrayAdapter<ActiveUser> {

    private final ActiveUserActionListener listener;

    public ActiveUsersAdapter(Context context, ActiveUserActionListener listener) {
        super(context, R.layout.active_users_item);
        this.listener = listener;
    }

    private void handleUserClick(ActiveUser user, View view){
        listener.onUserClick(user);
    }

    private boolean handleUserLongClick(ActiveUser user, View view){
        return listener.onUserLongClick(user);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so every widget and both listeners are set again on each call to
        // overwrite the previous row's values.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, so the layout_ attributes on the item layout's root are
            // not applied.
            view = inflater.inflate(R.layout.active_users_item, null);
        }

        ActiveUser activeUser = getItem(position);
        view.setOnClickListener(v -> handleUserClick(activeUser, v));
        view.setOnLongClickListener(v -> handleUserLongClick(activeUser, v));
        View divider = view.findViewById(R.id.divider);
        TextView tvActiveUserUsername = view.findViewById(R.id.tvActiveUserUsername);
        TextView tvUserInitials = view.findViewById(R.id.tvUserInitials);
        ImageView ivUserOnlineStatus = view.findViewById(R.id.ivUserOnlineStatus);
        FloatingActionButton userImage = view.findViewById(R.id.userImage);
        Drawable iconOnline = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.user_online_status, getContext().getTheme());
        Drawable iconPush  = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.user_push_status, getContext().getTheme());
        Drawable iconOffline = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.user_offline_status, getContext().getTheme());
        // The same identity always maps to the same color, because ColorPalette picks it from the
        // identity's hash.
        int resId = ColorPalette.pickColor(activeUser.getIdentity());
        ColorStateList tint = ContextCompat.getColorStateList(getContext(), resId);
        // getOnline has three states: null shows the offline icon, false the push icon and true
        // the online icon.
        Drawable status = activeUser.getOnline() == null ? iconOffline : !activeUser.getOnline() ? iconPush : iconOnline;
        ivUserOnlineStatus.setBackground(status);
        userImage.setBackgroundTintList(tint);
        tvActiveUserUsername.setText(activeUser.getIdentity());
        // Up to the first two characters; a one-character identity shows that one.
        tvUserInitials.setText(activeUser.getIdentity().substring(0, Math.min(2, activeUser.getIdentity().length())));
        // The divider closes the favorites block: it shows only under a favorite whose next row is
        // not a favorite, and never on the last row. With favorites A and B followed by C, only B
        // shows one.
        boolean hasNext = position + 1 < getCount();
        if (hasNext) {
            ActiveUser next = getItem(position + 1);
            int visibility = activeUser.getFavorite() && !next.getFavorite() ? View.VISIBLE : View.GONE;
            divider.setVisibility(visibility);
        } else {
            divider.setVisibility(View.GONE);
        }

        return view;
    }
}

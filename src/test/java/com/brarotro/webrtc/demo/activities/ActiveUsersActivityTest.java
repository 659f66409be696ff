package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.calllog.SqliteFavoriteContactStore;
import com.brarotro.webrtc.demo.active.ActiveUser;
import com.brarotro.webrtc.demo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ActiveUsersActivityTest {

    @Test
    public void listsTheFavoritesAndReturnsTheTappedUser() throws Exception {
        PlatformServer platform = PlatformServer.shared();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("webrtc-demo-login", Context.MODE_PRIVATE).edit().putString("username", "alice").apply();
        SqliteFavoriteContactStore favorites = new SqliteFavoriteContactStore(context, "alice");
        favorites.addContact("dave");
        favorites.close();

        Intent start = new Intent(context, ActiveUsersActivity.class).putExtra("token", platform.token("alice"));
        ActiveUsersActivity activity = Robolectric.buildActivity(ActiveUsersActivity.class, start).setup().get();
        ListView users = activity.findViewById(R.id.activeUsersList);
        for (int i = 0; i < 100 && (users.getAdapter() == null || users.getAdapter().isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, activity.findViewById(R.id.favorites).getVisibility());
        ActiveUser dave = (ActiveUser) users.getAdapter().getItem(0);
        assertEquals("dave", dave.getIdentity());
        assertTrue(dave.getFavorite());
        View row = users.getAdapter().getView(0, null, users);
        assertEquals("da", ((TextView) row.findViewById(R.id.tvUserInitials)).getText().toString());

        row.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("dave", shadowOf(activity).getResultIntent().getStringExtra("selectedUser"));
    }
}

/*
 * Exercises the user picker against the platform server with scripted peers online. It covers the
 * ordering of favourites, the signed-in user left out of the list, the initials, the search
 * filter, adding and removing favourites by long press, and the result handed back to the main
 * screen. listed turns the adapter into short strings that one assert can compare, and
 * longPressAndConfirm drives the favourites dialog.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.calllog.SqliteFavoriteContactStore;
import com.brarotro.webrtc.demo.Device;
import com.brarotro.webrtc.demo.active.ActiveUser;
import com.brarotro.webrtc.demo.activities.adapters.ActiveUsersAdapter;
import com.brarotro.webrtc.demo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.platform.PlatformServer;
import stubs.platform.ScriptedPeer;

@RunWith(RobolectricTestRunner.class)
public class ActiveUsersActivityTest {

    /**
     * The shared test application, used for preferences, the favourites database and intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The listed users as identity, then * for a favourite and + for online. */
    private static List<String> listed(ListView users) {
        // Each row becomes identity plus markers, e.g. bob as a favourite online gives "bob*+".
        // Boolean.TRUE.equals treats an unknown (null) online state as offline.
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            ActiveUser user = (ActiveUser) users.getAdapter().getItem(i);
            listed.add(user.getIdentity() + (user.getFavorite() ? "*" : "") + (Boolean.TRUE.equals(user.getOnline()) ? "+" : ""));
        }
        return listed;
    }

    /**
     * A row view is built straight from the adapter, so no layout pass is needed. The long press
     * must be handled, and the newest dialog must carry the expected question before it is
     * confirmed.
     */
    private static void longPressAndConfirm(ListView users, int position, String message) {
        ListAdapter adapter = users.getAdapter();
        assertTrue(adapter.getView(position, null, users).performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The favourites change reaches the list through the main looper, so it is idled before
        // the caller reads the adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsFavoritesFirstWithoutTheUserFiltersManagesFavoritesAndReturnsThePickToTheMainScreen() throws Exception {
        PlatformServer platform = PlatformServer.shared();
        // The screen takes the current user from these preferences, so they have to name alice
        // before it opens.
        context.getSharedPreferences("webrtc-demo-login", Context.MODE_PRIVATE).edit().putString("username", "alice").apply();
        // dave is stored as alice's favourite before the screen opens, and the database is closed
        // so the screen reads it on its own.
        SqliteFavoriteContactStore favorites = new SqliteFavoriteContactStore(context, "alice");
        favorites.addContact("dave");
        favorites.close();
        // Connecting the peers puts all three online. alice is the user herself, so the list must
        // leave her out.
        try (ScriptedPeer alice = ScriptedPeer.connect(platform, "alice");
             ScriptedPeer carol = ScriptedPeer.connect(platform, "carol");
             ScriptedPeer bob = ScriptedPeer.connect(platform, "bob")) {
            // Granted ahead of time so the main screen does not stop to ask for them.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
            Intent start = new Intent(context, MainActivity.class).putExtra("token", platform.token("alice"));
            MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
            main.findViewById(R.id.choose_active_user).performClick();
            // The main screen opens the picker for a result; the same intent is used to build the
            // picker and later to deliver its answer.
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            ActiveUsersActivity activity = Robolectric.buildActivity(ActiveUsersActivity.class, pick).setup().get();
            ListView users = activity.findViewById(R.id.activeUsersList);
            // The list loads from the server asynchronously, so the test waits until it has rows.
            Device.await(() -> users.getAdapter() != null && !users.getAdapter().isEmpty());

            assertEquals(View.VISIBLE, activity.findViewById(R.id.favorites).getVisibility());
            // Whether the platform lists dave (online) or not, his favourite comes first.
            assertEquals("[dave*, bob+, carol+]", listed(users).toString().replace("dave*+", "dave*"));
            View row = users.getAdapter().getView(1, null, users);
            // Initials are the first two letters of the identity; the one-letter user below shows
            // that a shorter name is used whole.
            assertEquals("bo", ((TextView) row.findViewById(R.id.tvUserInitials)).getText().toString());
            ActiveUsersAdapter oneLetter = new ActiveUsersAdapter(activity, null);
            oneLetter.add(new ActiveUser("q", true, false));
            assertEquals("q", ((TextView) oneLetter.getView(0, null, users).findViewById(R.id.tvUserInitials)).getText().toString());

            EditText search = activity.findViewById(R.id.search);
            // "CA" still finds carol, so the filter ignores case; clearing the text brings back
            // all three rows.
            search.setText("CA");
            assertEquals(List.of("carol+"), listed(users));
            search.setText("");
            assertEquals(3, users.getAdapter().getCount());

            // Row 1 is bob. After he becomes a favourite he joins dave at the top, and the
            // favourites are in name order.
            longPressAndConfirm(users, 1, "Add bob to favorites?");
            assertEquals(List.of("bob*+", "dave*"), listed(users).subList(0, 2));
            // Row 0 is bob now. Once removed he falls back behind dave, the only favourite left.
            longPressAndConfirm(users, 0, "Remove bob from favorites?");
            assertEquals("bob+", listed(users).get(1));

            // Row 2 is carol. Tapping her sets the result and finishes the picker, and the result
            // is then handed to the main screen, which fills in the destination.
            users.getAdapter().getView(2, null, users).performClick();
            assertTrue(activity.isFinishing());
            shadowOf(main).receiveResult(pick, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            assertEquals("carol", ((EditText) main.findViewById(R.id.destination)).getText().toString());
        }
    }

    @Test
    public void aRefusedSessionShowsTheEmptyState() throws Exception {
        PlatformServer.shared();
        // An invalid token makes the server refuse the session, so the screen must end up with its
        // empty state and not the list or the favourites header.
        Intent start = new Intent(context, ActiveUsersActivity.class).putExtra("token", "invalid");
        ActiveUsersActivity activity = Robolectric.buildActivity(ActiveUsersActivity.class, start).setup().get();

        Device.await(() -> activity.findViewById(R.id.tvNoActiveUsers).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.activeUsersList).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.favorites).getVisibility());
    }
}

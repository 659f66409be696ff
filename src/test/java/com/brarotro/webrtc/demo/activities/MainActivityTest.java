/*
 * Drives MainActivity with a token from the shared platform server. The first test seeds two call
 * log rows, then swipes the form from the WebRTC section to PSTN and picks a phone number through
 * the Contacts provider. It then opens the call log tab and deletes an entry by long press and
 * confirmation. The second test checks that start-up registers the device's push token, and that
 * signing out drops the token, unregisters the device and opens the login form prefilled with the
 * username. Several steps idle the main looper so that posted work runs before the views are
 * checked.
 */
package com.brarotro.webrtc.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.calllog.CallDirection;
import app.calllog.CallType;
import app.calllog.SqliteCallLogStore;
import app.ui.BlowfishCipher;
import com.brarotro.webrtc.demo.Device;
import com.brarotro.webrtc.demo.android.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The contacts app's answer to the picker: one phone number as people type it. */
    public static class Contacts extends ContentProvider {
        /**
         * Returns the same single row whatever is asked, so any phone URI in the picker result
         * resolves to this number.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[] {"+1 (555) 123-4567"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready; the write methods change nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void touch(View view, int action, long downTime, long time, float x, float y) {
        // Builds the event with the given times and position and no meta state, then recycles it
        // after dispatch because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void tabsSwitchTheFormPickedContactsFillTheDestinationAndTheCallLogDeletesOnLongPress() throws Exception {
        PlatformServer platform = PlatformServer.shared();
        Context context = RuntimeEnvironment.getApplication();
        // The username and two call log rows for alice are seeded before the screen starts.
        context.getSharedPreferences("webrtc-demo-login", Context.MODE_PRIVATE).edit().putString("username", "alice").apply();
        SqliteCallLogStore log = new SqliteCallLogStore(context, 20, "alice");
        log.add(new CallLogEntry(0, "bob", 1000, 30, CallDirection.OUTGOING_CALL, CallType.WEBRTC, 1, 1, 0));
        // carol's row has the later time (2000 against 1000), so it is listed first and is the row
        // the long press on the top row removes.
        log.add(new CallLogEntry(0, "carol", 2000, 0, CallDirection.INCOMING_CALL, CallType.WEBRTC, 0, 1, 1));
        // The store is closed before the activity starts, which then reads the rows itself.
        log.close();
        Intent start = new Intent(context, MainActivity.class).putExtra("token", platform.token("alice"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // Runs the work posted during setup before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        EditText destination = activity.findViewById(R.id.destination);
        // There is one tab per section; the starting section shows the active-user chooser rather
        // than the contact picker.
        assertEquals(DemoSection.values().length, tabs.getTabCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choose_active_user).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.choose_contact).getVisibility());

        // A swipe to the left moves from WEBRTC to PSTN.
        View form = activity.findViewById(R.id.main_form);
        long down = SystemClock.uptimeMillis();
        // Moving from x 600 to x 200 on the same row over 40 ms makes a 400-pixel swipe to the
        // left.
        touch(form, MotionEvent.ACTION_DOWN, down, down, 600, 300);
        touch(form, MotionEvent.ACTION_MOVE, down, down + 20, 400, 300);
        touch(form, MotionEvent.ACTION_UP, down, down + 40, 200, 300);
        assertEquals(DemoSection.PSTN.getCode(), tabs.getSelectedTabPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choose_contact).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.choose_active_user).getVisibility());
        // PSTN switches the destination field to phone input and swaps the chooser buttons.
        assertEquals(InputType.TYPE_CLASS_PHONE, destination.getInputType());

        // The Contacts provider is registered under the contacts authority and the read permission
        // is granted, so the picker result can be resolved.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.findViewById(R.id.choose_contact).performClick();
        // The picker intent is taken from the started activities and answered with a phone URI
        // whose row the Contacts provider supplies.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        // The number as typed, +1 (555) 123-4567, is stripped of spaces, brackets and hyphens to
        // +15551234567.
        assertEquals("+15551234567", destination.getText().toString());

        // A tap on the call log tab lists the stored calls, newest first.
        tabs.getTabAt(DemoSection.CALL_LOG.getCode()).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView calls = activity.findViewById(R.id.callLogList);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call_log_form).getVisibility());
        assertEquals(2, calls.getAdapter().getCount());

        down = SystemClock.uptimeMillis();
        // The press at (20, 5) lands on the first row, carol's; holding it for the long-press
        // timeout plus 100 ms triggers the long press.
        touch(calls, MotionEvent.ACTION_DOWN, down, down, 20, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(calls, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), 20, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog deletes the pressed row, so only bob's row is left.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.getAdapter().getCount());
        assertEquals("bob", ((CallLogEntry) calls.getAdapter().getItem(0)).getPeer());
    }

    @Test
    public void registersForPushOnStartAndUnregistersOnSignOutToTheLoginForm() throws Exception {
        PlatformServer platform = PlatformServer.shared();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences login = context.getSharedPreferences("webrtc-demo-login", Context.MODE_PRIVATE);
        login.edit().putString("username", "carol").putString("password", BlowfishCipher.encrypt("carol-secret"))
                .putString("token", platform.token("carol")).apply();
        // The messaging token is read first so that the platform's record can be compared against
        // it.
        String deviceToken = FirebaseMessaging.getInstance().getToken().getResult();
        Intent start = new Intent(context, MainActivity.class).putExtra("token", login.getString("token", null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();

        SharedPreferences registration = context.getSharedPreferences("com.brarotro.brarotro-rtc.OLD_DEVICE_TOKEN", Context.MODE_PRIVATE);
        // The key appearing in this preference file marks the registration as done.
        Device.await(() -> registration.contains("com.brarotro.brarotro-rtc.OLD_DEVICE_TOKEN"));
        assertEquals(deviceToken, platform.deviceToken("carol"));

        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Triggers the sign-out menu item as if it had been selected in the drawer.
        navigation.getMenu().performIdentifierAction(R.id.sign_out, 0);

        assertTrue(activity.isFinishing());
        assertNull(login.getString("token", null));
        // Unregistration finishes later than the sign-out itself, so the test waits until the
        // platform drops carol's device token.
        Device.await(() -> platform.deviceToken("carol") == null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The form is built from the login intent and must show carol from the preferences, with
        // the button enabled because no token is stored any more.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("carol", ((EditText) form.findViewById(R.id.username)).getText().toString());
        assertTrue(form.findViewById(R.id.start_button).isEnabled());
    }
}

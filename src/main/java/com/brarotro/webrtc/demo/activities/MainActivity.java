/*
 * Runs the demo's home screen: a tabbed form for starting WebRTC, PSTN, SIP, conversation or
 * conference calls, a call log tab, a navigation drawer, and the hand-off to the call and
 * conference screens. onCreate binds views, opens the call log store for the saved username, wires
 * listeners and the drawer, and registers push with the token from the launching intent. onCreate
 * and onResume then jump straight to an active call, conference or conference invite when the SDK
 * reports one. Selecting a tab stores it in currentTab and reshapes the one shared form; call and
 * placeCall pass currentTab's name, or a log entry's type, to startCallActivity, which disables
 * the controls, schedules their re-enable and launches the matching screen with the switch states
 * as extras.
 */
package com.brarotro.webrtc.demo.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.calllog.CallLogStore;
import app.calllog.CallType;
import app.calllog.SqliteCallLogStore;
import app.logging.TimestampedLogger;
import app.ui.SnackbarHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.brarotro.webrtc.demo.activities.about.AboutActivity;
import com.brarotro.webrtc.demo.activities.adapters.CallLogListener;
import com.brarotro.webrtc.demo.activities.adapters.CallLogAdapter;
import com.brarotro.webrtc.demo.activities.settings.SettingsActivity;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.conference.ConferenceStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own drawer, tab and call log listener, so the callbacks below are driven by the
 * drawer menu, the TabLayout and the adapter built in loadCallLog.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, CallLogListener, TabLayout.OnTabSelectedListener {

    private static final TimestampedLogger LOG = TimestampedLogger.forName(MainActivity.class.getName());

    /**
     * Runs only the delayed task scheduled by startCallActivity; that task runs off the UI thread,
     * so it must post back before touching views.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    /**
     * This field and the other bound views below are assigned by MainActivity_ViewBinding when
     * ButterKnife.bind runs in onCreate; they are null before that and after unbind.
     */
    @BindView(R.id.destination)
    EditText destinationInput;
    @BindView(R.id.destinationLabel)
    TextInputLayout destinationLayout;
    @BindView(R.id.call)
    View callButton;
    @BindView(R.id.call_video)
    View callVideoButton;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.choose_contact)
    View chooseContactButton;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.call_log_form)
    View callLogForm;
    @BindView(R.id.number_call_form)
    View numberCallForm;
    @BindView(R.id.choose_active_user)
    View chooseActiveUserButton;
    @BindView(R.id.callLogList)
    ListView callLogListView;
    @BindView(R.id.conversations_label)
    TextView conversationsText;
    @BindView(R.id.rec_audio)
    SwitchMaterial audioRecSwitch;
    @BindView(R.id.mute_audio)
    SwitchMaterial audioMuteSwitch;
    @BindView(R.id.rec_video)
    SwitchMaterial videoRecSwitch;
    @BindView(R.id.rec_options)
    View recordingOptions;

    /**
     * Selected section; its name is saved under "tab" and also becomes the CallType for outgoing
     * calls, so a section whose name has no CallType constant makes valueOf throw, which call()
     * catches and reports.
     */
    private DemoSection currentTab = DemoSection.WEBRTC;
    /**
     * Login preferences; "username" is read for the call log store and the drawer header, and
     * "token" is removed on sign-out.
     */
    private SharedPreferences prefs;
    /**
     * Inverse of the mute switch: a checked switch means audio is on, so this stays false.
     */
    private boolean audioMuted = false;
    /**
     * This flag and the next mirror the recording switches and are sent only with non-conference
     * calls.
     */
    private boolean audioRecording = false;
    private boolean videoRecording = false;
    private CallLogStore callLogStore;
    /**
     * Rows currently in the list, in adapter order; a long press turns a list position back into
     * an entry through this list, so it must be replaced together with the adapter.
     */
    private List<CallLogEntry> callLogEntries = new ArrayList<>();
    /**
     * Set from the launching intent's "token" extra and forwarded to the call, conference and
     * active-user screens; null when the intent has no such extra.
     */
    private String token;

    /**
     * Launches the intent built for the drawer item and closes the drawer; for sign-out, finish
     * has already been called by the time the login screen starts.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Intent intent = createNavigationIntent(menuItem);
        startActivity(intent);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        ButterKnife.bind(this);
        // Tab precedence: an intent "tab" extra wins over the saved state, which wins over the
        // WEBRTC default.
        String tabName = DemoSection.WEBRTC.name();
        if (savedInstanceState != null) {
            tabName = savedInstanceState.getString("tab");
        }

        String tabFromIntentName = getIntent().getStringExtra("tab");
        currentTab = DemoSection.valueOf(tabFromIntentName != null ? tabFromIntentName : tabName);
        // Must be set before initCallLogStore and setupDrawer, which both read the username from
        // it.
        prefs = getSharedPreferences("webrtc-demo-login", MODE_PRIVATE);

        // The store opens before listeners are wired, because the tab selection below can load the
        // call log from it.
        initCallLogStore();
        setupListeners();
        setupDrawer();

        // Also fills the token field, so it must run before openActiveCall or openConference
        // forward it.
        registerPushNotification();

        // A live call takes priority over a conference or invite; in either case the tab selection
        // and permission request are skipped.
        if (hasActiveCall()) {
            openActiveCall();
        } else if (hasActiveConference() || hasConferenceInvite()) {
            openConference();
        } else {
            // TabLayout dispatches this to onTabSelected, or to onTabReselected if that tab is
            // already the selected one.
            tabLayout.selectTab(tabLayout.getTabAt(currentTab.getCode()));
            // The reply arrives under request code 200, which onRequestPermissionsResult only
            // passes to super.
            requestCallPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the store opened in onCreate; nothing may query it afterwards.
        callLogStore.close();
        // Its only task re-enables this screen's controls, so nothing pending outlives it.
        scheduler.shutdownNow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; a missing "tab" extra keeps
        // the current section.
        setIntent(intent);

        String tabFromIntentName = getIntent().getStringExtra("tab");
        DemoSection currentSection = tabFromIntentName == null
            ? currentTab
            : DemoSection.valueOf(tabFromIntentName);
        tabLayout.selectTab(tabLayout.getTabAt(currentSection.getCode()));
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 500 comes from chooseContact; on grant the picker opens with code 2225, the code
        // onActivityResult matches.
        if (500 == requestCode) {
            // A cancelled request has no results and counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(
                    new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                    2225
                );
            } else {
                SnackbarHelper.showError(destinationInput, "Read contacts permission is denied.");
            }
        }
    }

    @Override
    protected void onResume() {
        // Repeats onCreate's redirect so coming back to this screen while a call or conference is
        // live returns to it.
        super.onResume();
        if (hasActiveCall()) {
            openActiveCall();
        } else if (hasActiveConference() || hasConferenceInvite()) {
            openConference();
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // Newer versions refresh through onTopResumedActivityChanged
            refreshTab();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putString("tab", currentTab.name());
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        // Only gaining top position refreshes; losing it does nothing.
        if (isTopResumedActivity) {
            refreshTab();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tabData) {
        // Tapping the call log tab again marks entries viewed and reloads the list; reselecting
        // other tabs does nothing.
        if (tabData.getPosition() == DemoSection.CALL_LOG.getCode()) {
            clearCallLogNotification();
            loadCallLog();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tabData) {
        // Leaving any tab resets the switches: mute checked means audio on (see updateAudioMute),
        // both recordings off; the switch listeners update the flags whenever this changes a
        // switch's state.
        audioMuteSwitch.setChecked(true);
        audioRecSwitch.setChecked(false);
        videoRecSwitch.setChecked(false);
        destinationInput.clearFocus();
        destinationInput.setError(null);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tabData) {
        // An unknown position maps to WEBRTC in tabFromIndex, so a section is always set.
        currentTab = tabFromIndex(tabData.getPosition());
        switch (currentTab) {
            case WEBRTC:
                showWebrtcForm();
                return;
            case PSTN:
                showPstnForm();
                return;
            case CONVERSATIONS:
                showConversationsForm();
                return;
            case CONFERENCE:
                showConferenceForm();
                return;
            case SIP:
                showSipForm();
                return;
            case CALL_LOG:
                showCallLogTab();
                return;
            default:
                break;
        }
    }

    @Override
    public void onCallFromLog(CallLogEntry entry) {
        // The stored video field is an int where 1 means a video call; any other value places a
        // voice call.
        placeCall(entry.getPeer(), entry.getType(), entry.getVideo() == 1);
    }

    @Override
    public void onBackPressed() {
        // Keep the activity alive in the background instead of finishing it
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2225 is the contact picker's result and code 1 is ActiveUsersActivity's; cancelled
        // results are ignored.
        if (requestCode == 2225 && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only digits and plus signs survive, so "+44 20 7946-0000" becomes
                // "+442079460000".
                String number = cursor
                    .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    .replaceAll("[^\\d+]", "");
                destinationInput.setText(number);
                cursor.close();
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // A bundle without "selectedUser" yields null, which leaves the field empty.
                String selectedUser = bundle.getString("selectedUser");
                destinationInput.setText(selectedUser);
            }
        }
    }

    /**
     * Both call buttons land here; the clicked view's id decides video. CONVERSATIONS skips the
     * empty check because its destination field is hidden.
     */
    @OnClick({R.id.call, R.id.call_video})
    void call(View buttonView) {
        String destination = destinationInput.getText().toString();
        if (!(currentTab == DemoSection.CONVERSATIONS) && TextUtils.isEmpty(destination)) {
            destinationInput.setError(getString(R.string.error_field_required));
            return;
        }

        try {
            startCallActivity(destination, buttonView.getId() == R.id.call_video,
                CallType.valueOf(currentTab.name()));
        } catch (final Exception e) {
            LOG.error("Exception: " + e.getMessage());
            runOnUiThread(() -> showCallErrorFromClick(e));
            enableControlsAndHideProgressOnUiThread();
        }
    }

    @OnClick(R.id.choose_contact)
    void chooseContact() {
        // With READ_CONTACTS the picker opens directly; otherwise the permission is requested and
        // onRequestPermissionsResult opens the picker on grant.
        if (hasPermission(Manifest.permission.READ_CONTACTS)) {
            startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                2225
            );
        } else {
            ActivityCompat
                .requestPermissions(
                    this,
                    new String[] { Manifest.permission.READ_CONTACTS },
                    500
                );
        }
    }

    @OnClick(R.id.choose_active_user)
    void chooseActiveUser() {
        // The chosen user comes back under request code 1 in onActivityResult.
        Intent intent = new Intent(this, ActiveUsersActivity.class);
        intent.putExtra("token", token);
        startActivityForResult(intent, 1);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListeners() {
        // Swipes on the main form step one tab left or right; touching it also removes focus from
        // the destination, which hides the keyboard through the focus listener, and clears its
        // error.
        findViewById(R.id.main_form).setOnTouchListener(new SwipeTouchListener(getApplicationContext(), true) {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                destinationInput.clearFocus();
                destinationInput.setError(null);
                return super.onTouch(v, event);
            }

            @Override
            public void onSwipeRight() {
                int currentPosition = tabLayout.getSelectedTabPosition();
                // Swipe right moves to the previous tab; at the first tab nothing happens.
                if (currentPosition != 0) {
                    tabLayout.getTabAt(currentPosition - 1).select();
                }
            }

            @Override
            public void onSwipeLeft() {
                int currentPosition = tabLayout.getSelectedTabPosition();
                // Swipe left moves to the next tab and stops at the last, taking the tab count to
                // equal the number of DemoSection values.
                if (currentPosition != DemoSection.values().length - 1) {
                    tabLayout.getTabAt(currentPosition + 1).select();
                }
            }
        });

        // The call log list has its own listener: swiping right leaves the call log for the tab
        // before it, and a long press offers to delete a row.
        callLogListView.setOnTouchListener(new SwipeTouchListener(getApplicationContext(), false) {
            @Override
            public void onSwipeRight() {
                if (tabLayout.getSelectedTabPosition() == DemoSection.CALL_LOG.getCode()) {
                    tabLayout.getTabAt(DemoSection.CALL_LOG.getCode() - 1).select();
                }
            }

            @Override
            public void onLongPressAt(float x, float y) {
                // A press on empty space below the rows gives INVALID_POSITION and is ignored.
                int position = callLogListView.pointToPosition((int) x, (int) y);
                if (position == ListView.INVALID_POSITION) {
                    return;
                }
                CallLogEntry entry = callLogEntries.get(position);

                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(MainActivity.this, R.style.AlertDialogTheme);
                alertDialogBuilder.setMessage("Delete this call log entry?");
                alertDialogBuilder
                    .setPositiveButton(R.string.delete, (dialog, which) -> deleteEntry(entry, dialog, which));
                alertDialogBuilder
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                alertDialogBuilder.show();
            }

            private void deleteEntry(CallLogEntry entry, DialogInterface dialog, int which) {
                // deleteCallLogEntry reloads the list, so the rows and callLogEntries stay in step
                // after deletion.
                deleteCallLogEntry(entry);
            }
        });
    }

    private void initCallLogStore() {
        // An absent username gives the empty string, which is passed to the store as is.
        String username = prefs.getString("username", "");
        callLogStore = new SqliteCallLogStore(
            this,
            20,
            username
        );
    }

    private void setupDrawer() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The toolbar must be the action bar before the toggle is built on it.
        setSupportActionBar(toolbar);

        setupNavigationView();

        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        );

        // Registering the toggle as a drawer listener makes its icon follow the drawer; syncState
        // sets the icon for the drawer's current state.
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    private void setupNavigationView() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View headerView = navigationView.getHeaderView(0);
        TextView identityText = headerView.findViewById(R.id.identity);
        // The drawer header shows the saved username, or nothing when none is saved.
        identityText.setText(prefs.getString("username", ""));
    }

    private void setupListeners() {
        setupTouchListeners();
        setupDestinationFocusListener();
        // Registered here, before onCreate selects the starting tab, so that selection reaches
        // onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
        setupRecordingListeners();
        setupAudioMuteListener();
    }

    private void setupRecordingListeners() {
        audioRecSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> MainActivity.this.setAudioRecording(buttonView, isChecked));
        videoRecSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> MainActivity.this.setVideoRecording(buttonView, isChecked));
    }

    private void setupAudioMuteListener() {
        audioMuteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> MainActivity.this.updateAudioMute(buttonView, isChecked));
    }

    private void setupDestinationFocusListener() {
        destinationInput.setOnFocusChangeListener((v, hasFocus) -> {
            MainActivity.this.onDestinationFocusChanged(v, hasFocus);
        });
    }

    private void onDestinationFocusChanged(View v, boolean hasFocus) {
        // Hides the keyboard whenever the destination loses focus, such as after a touch on the
        // form.
        if (!hasFocus) {
            hideKeyboard(v);
        }
    }

    private void setAudioRecording(CompoundButton buttonView, boolean isChecked) {
        audioRecording = isChecked;
    }

    private void setVideoRecording(CompoundButton buttonView, boolean isChecked) {
        videoRecording = isChecked;
    }

    private boolean hasActiveCall() {
        // A call object that has reached FINISHED counts as no call.
        return BrarotroRTC.getActiveCall() != null && !BrarotroRTC.getActiveCall()
            .status()
            .equals(CallStatus.FINISHED);
    }

    private boolean hasActiveConference() {
        // A conference that has been LEFT counts as none; a pending invite alone is handled by
        // hasConferenceInvite.
        return BrarotroRTC.getActiveConference() != null && !BrarotroRTC.getActiveConference()
            .status()
            .equals(ConferenceStatus.LEFT);
    }

    private boolean hasConferenceInvite() {
        return BrarotroRTC.getActiveConferenceInvite() != null;
    }

    private void openActiveCall() {
        Intent intent = new Intent(this, ActiveCallActivity.class);
        // CLEAR_TOP clears any activities above an existing instance in the task, so a second call
        // screen does not stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    private void openConference() {
        Intent intent = new Intent(this, ConferenceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    private void registerPushNotification() {
        // The registration callback only logs its status; failure does not change this screen.
        token = getIntent().getStringExtra("token");
        BrarotroRTC.enablePushNotification(
            token,
            getApplicationContext(),
            result -> LOG.info(String.format("Push registration result: %s", result.getStatus()))
        );
    }

    private Intent createNavigationIntent(final MenuItem menuItem) {
        Intent intent = null;
        // Sign-out disables push, removes the saved token and finishes this activity before
        // returning the login intent.
        switch (menuItem.getItemId()) {
            case R.id.about:
                intent = new Intent(this, AboutActivity.class);
                break;
            case R.id.feedback:
                intent = new Intent(this, FeedbackActivity.class);
                break;
            case R.id.settings:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.sign_out:
                unregisterPushNotification();
                clearSavedToken();
                intent = createLoginIntent();
                finish();
                break;
        }
        return intent;
    }

    private void unregisterPushNotification() {
        BrarotroRTC.disablePushNotification(token, getApplicationContext());
    }

    private void clearSavedToken() {
        prefs.edit().remove("token").apply();
    }

    private Intent createLoginIntent() {
        Intent intent = new Intent(this, LoginActivity.class);
        Bundle extras = new Bundle();
        // The login screen receives autoLoginDisabled set to true.
        extras.putBoolean("autoLoginDisabled", true);
        intent.putExtras(extras);
        return intent;
    }

    private Boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Switches every input used to start a call at once; startCallActivity turns them off, and the
     * scheduled task or an error path turns them back on.
     */
    private void setControlsEnabled(boolean isEnabled) {
        destinationInput.setEnabled(isEnabled);
        callButton.setEnabled(isEnabled);
        callVideoButton.setEnabled(isEnabled);
        tabLayout.setEnabled(isEnabled);
        audioMuteSwitch.setEnabled(isEnabled);
        audioRecSwitch.setEnabled(isEnabled);
        videoRecSwitch.setEnabled(isEnabled);
    }

    private void refreshTab() {
        // On the call log tab a refresh marks entries viewed and reloads them; on other tabs it
        // only recomputes the badge.
        if (currentTab == DemoSection.CALL_LOG) {
            clearCallLogNotification();
            loadCallLog();
        } else {
            updateCallLogBadge();
        }
    }

    private void clearCallLogNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification with id 2, marks everything viewed, then recomputes the badge;
        // marking first makes the recount see the change.
        manager.cancel(2);
        callLogStore.markAllViewed();
        updateCallLogBadge();
    }

    private void updateCallLogBadge() {
        int unviewed = callLogStore.countUnviewedMissed(20);
        // Example: three unviewed missed calls show a red badge reading 3; zero removes the badge
        // instead of showing 0.
        if (unviewed != 0) {
            com.google.android.material.badge.BadgeDrawable callLogBadge = tabLayout.getTabAt(DemoSection.CALL_LOG.getCode()).getOrCreateBadge();
            callLogBadge.setVisible(true);
            callLogBadge.setBadgeTextColor(getResources().getColor(R.color.colorOnPrimary));
            callLogBadge.setBackgroundColor(getResources().getColor(R.color.red));
            callLogBadge.setNumber(unviewed);
        } else {
            tabLayout.getTabAt(DemoSection.CALL_LOG.getCode()).removeBadge();
        }
    }

    private void showWebrtcForm() {
        // WEBRTC takes a text identity, shows the active-user chooser and the video button, and
        // offers recording.
        updateChooseButtons();
        showNumberCallForm();
        setDestinationInput(InputType.TYPE_CLASS_TEXT, R.string.identity);
        setOptionsVisibility(View.GONE, View.VISIBLE, View.VISIBLE);
    }

    private void showConversationsForm() {
        updateChooseButtons();
        showNumberCallForm();
        // Its hidden destination is why call() accepts an empty one for this section.
        hideDestinationInput();
        setOptionsVisibility(View.GONE, View.VISIBLE, View.GONE);
    }

    private void showPstnForm() {
        updateChooseButtons();
        showNumberCallForm();
        // PSTN uses the phone keypad, shows the contact chooser and has no video button.
        setDestinationInput(InputType.TYPE_CLASS_PHONE, R.string.number);
        setOptionsVisibility(View.GONE, View.GONE, View.VISIBLE);
    }

    private void showSipForm() {
        updateChooseButtons();
        showNumberCallForm();
        setDestinationInput(InputType.TYPE_CLASS_TEXT, R.string.identity);
        // SIP takes a text identity with video but without recording.
        setOptionsVisibility(View.GONE, View.VISIBLE, View.GONE);
    }

    private void showConferenceForm() {
        updateChooseButtons();
        showNumberCallForm();
        // Only the conference form shows the audio options row; the mute state goes out as
        // isAudioMuted.
        setDestinationInput(InputType.TYPE_CLASS_TEXT, R.string.conferenceID);
        setOptionsVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
    }

    private DemoSection tabFromIndex(int index) {
        // Linear search by code; a position with no matching section falls back to WEBRTC.
        for (DemoSection section: DemoSection.values()) {
            if (section.getCode() == index) {
                return section;
            }
        }
        return DemoSection.WEBRTC;
    }

    private void showCallLogTab() {
        // Marking viewed and loading happen before the list is shown, so it never appears with
        // stale rows.
        clearCallLogNotification();
        loadCallLog();
        showCallLogForm();
    }

    private void enableControls() {
        setControlsEnabled(true);
    }

    private void enableControlsAndHideProgressOnUiThread() {
        // Safe to call from any thread because it posts to the UI thread; the catch paths in call
        // and placeCall use it.
        runOnUiThread(() -> enableControlsAndHideProgress());
    }

    private void enableControlsOnUiThread() {
        // Runs on a scheduler thread, so it posts to the UI thread before touching views.
        runOnUiThread(() -> enableControls());
    }

    /**
     * Arguments are the audio options row, the video button and the recording row; the
     * conversations label follows currentTab, so currentTab must be set before any form is shown.
     */
    private void setOptionsVisibility(
        int conferenceOptionsVisibility,
        int videoCallButtonVisibility,
        int recordingOptionsVisibility
    ) {
        callVideoButton.setVisibility(videoCallButtonVisibility);
        conversationsText.setVisibility(currentTab == DemoSection.CONVERSATIONS
            ? View.VISIBLE
            : View.GONE);
        recordingOptions.setVisibility(recordingOptionsVisibility);
        findViewById(R.id.audio_options).setVisibility(conferenceOptionsVisibility);
    }

    private void updateChooseButtons() {
        // Depends on currentTab like setOptionsVisibility, so it is only correct after
        // onTabSelected has updated the field.
        chooseContactButton.setVisibility(
            currentTab == DemoSection.PSTN ? View.VISIBLE : View.GONE
        );
        chooseActiveUserButton.setVisibility(
            currentTab == DemoSection.WEBRTC ? View.VISIBLE : View.GONE
        );
    }

    private void setDestinationInput(int inputType, int label) {
        destinationLayout.setVisibility(View.VISIBLE);
        destinationInput.setVisibility(View.VISIBLE);
        // Any typed destination is cleared on every tab switch; the hint goes on the
        // TextInputLayout, which draws the floating label.
        destinationInput.setText("");
        destinationLayout.setHint(getString(label));
        destinationInput.setInputType(inputType);
    }

    private void hideDestinationInput() {
        destinationInput.setVisibility(View.GONE);
        destinationLayout.setVisibility(View.GONE);
    }

    private void showNumberCallForm() {
        numberCallForm.setVisibility(View.VISIBLE);
        callLogForm.setVisibility(View.GONE);
    }

    private void showCallLogForm() {
        numberCallForm.setVisibility(View.GONE);
        callLogForm.setVisibility(View.VISIBLE);
    }

    private void enableControlsAndHideProgress() {
        setControlsEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    private void showCallErrorFromClick(Exception e) {
        SnackbarHelper
            .showError(findViewById(R.id.destination), String.format("Error occurred: %s", e.getMessage()));
    }

    private void showCallErrorFromDialing(Exception e) {
        SnackbarHelper
            .showError(findViewById(R.id.destination), String.format("Error occurred: %s", e.getMessage()));
    }

    private void updateAudioMute(CompoundButton buttonView, boolean isChecked) {
        // Checked means the microphone is on: audioMuted becomes false and the mic icon is shown;
        // unchecked gives true and the mic-off icon.
        audioMuted = !isChecked;
        findViewById(R.id.iv_mute_audio)
            .setBackgroundResource(audioMuted ? R.drawable.mic_off_icon : R.drawable.mic_icon);
    }

    private void loadCallLog() {
        ListView callLogListView = findViewById(R.id.callLogList);
        // Both the entries and a fresh adapter are rebuilt from the store on each load.
        callLogEntries = callLogStore.listRecent(20);
        // With no entries, the list is hidden and the empty-state image and text are shown
        // instead.
        if (callLogEntries.isEmpty()) {
            callLogListView.setVisibility(View.GONE);
            findViewById(R.id.ivCallLogEmpty).setVisibility(View.VISIBLE);
            findViewById(R.id.tvCallLogEmpty).setVisibility(View.VISIBLE);
            return;
        }

        // This activity fills both constructor arguments; as CallLogListener it receives
        // onCallFromLog to redial a row.
        ArrayAdapter<CallLogEntry> adapter = new CallLogAdapter(this, this);
        adapter.addAll(callLogEntries);

        callLogListView.setAdapter(adapter);
        callLogListView.setVisibility(View.VISIBLE);
        findViewById(R.id.ivCallLogEmpty).setVisibility(View.GONE);
        findViewById(R.id.tvCallLogEmpty).setVisibility(View.GONE);
    }

    public void deleteCallLogEntry(CallLogEntry entry) {
        // Deletes by call id, then reloads so the list matches the store.
        callLogStore.deleteEntry(entry.getCallId());
        loadCallLog();
    }

    private void requestCallPermissions() {
        // Both permissions are requested together whenever either one is missing.
        if (!hasPermission(Manifest.permission.RECORD_AUDIO) || !hasPermission(
            Manifest.permission.CAMERA
        )) {
            ActivityCompat.requestPermissions(
                this,
                new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA },
                200
            );
        }
    }

    private void startCallActivity(String destination, boolean isVideo, CallType callType) {
        setControlsEnabled(false);
        // Re-enable the controls shortly after the call screen has been launched
        scheduler.schedule(this::enableControlsOnUiThread, 2, TimeUnit.SECONDS);
        // A conference sends the destination as conferenceId with the mute state; other types send
        // the type name and the recording flags instead.
        if (callType == CallType.CONFERENCE) {
            Intent intent = new Intent(this, ConferenceActivity.class);
            intent.setAction("START_CONFERENCE");
            intent.putExtra("token", token);
            intent.putExtra("conferenceId", destination);
            intent.putExtra("isAudioMuted", audioMuted);
            intent.putExtra("isVideo", isVideo);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ActiveCallActivity.class);
            intent.setAction("START_CALL");
            intent.putExtra("token", token);
            intent.putExtra("call_type", callType.name());
            intent.putExtra("destination", destination);
            intent.putExtra("isVideo", isVideo);
            intent.putExtra("isAudioRec", audioRecording);
            intent.putExtra("isVideoRec", videoRecording);
            startActivity(intent);
        }
    }

    /**
     * Same as call() without the empty-destination check; onCallFromLog passes values from a
     * stored log entry.
     */
    void placeCall(String destination, CallType callType, boolean isVideo) {
        try {
            startCallActivity(destination, isVideo, callType);
        } catch (final Exception e) {
            LOG.error("Exception: " + e.getMessage());
            runOnUiThread(() -> showCallErrorFromDialing(e));
            enableControlsAndHideProgressOnUiThread();
        }
    }
}

/*
 * Hosts a conference screen that puts either an invite fragment or an active-conference fragment
 * into the R.id.fragment container. onCreate picks which one from the launch intent's action and
 * from BrarotroRTC's active invite or active conference. Token, conference id, video and mute
 * flags are read from the launching intent each time a fragment is built or a call starts. The
 * activity is the ConferenceInviteCallback for both fragments: joining swaps in the active
 * fragment, dismissing ends the task, and screen-share requests go through the system capture
 * consent screen, whose result is handed back to the active fragment.
 */
package com.brarotro.webrtc.demo.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentTransaction;

import com.brarotro.webrtc.demo.activities.conference.ActiveConferenceFragment;
import com.brarotro.webrtc.demo.activities.conference.ConferenceInviteCallback;
import com.brarotro.webrtc.demo.activities.conference.ConferenceInviteFragment;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.sdk.api.BrarotroRTC;

import java.util.Objects;

@SuppressLint("ClickableViewAccessibility")
public class ConferenceActivity extends AppCompatActivity implements ConferenceInviteCallback {
    /**
     * The fragment this activity last put into the container; startCall and onActivityResult cast
     * it to ActiveConferenceFragment, so both expect the active fragment to have been shown first.
     */
    private Fragment currentFragment;

    /**
     * Both fragments take their host in their constructors, so a fragment the system restores,
     * after a configuration change this activity does not handle or a restored process, is built
     * here the way this activity builds it.
     */
    private final FragmentFactory fragmentFactory = new FragmentFactory() {
        @Override
        public Fragment instantiate(ClassLoader classLoader, String className) {
            if (className.equals(ActiveConferenceFragment.class.getName())) {
                // Token and conference id come from the current launch intent, the same extras
                // onCreate reads when it builds this fragment itself.
                return new ActiveConferenceFragment(ConferenceActivity.this, ConferenceActivity.this, getIntent().getStringExtra("token"), getIntent().getStringExtra("conferenceId"));
            }
            if (className.equals(ConferenceInviteFragment.class.getName())) {
                return new ConferenceInviteFragment(ConferenceActivity.this, ConferenceActivity.this);
            }
            // Any other class name falls back to the default construction by class name.
            return super.instantiate(classLoader, className);
        }
    };

    /**
     * Path from the invite flow's join callback into the active fragment.
     */
    private void showConferenceFragment(String cid) {
        showActiveConferenceFragment(cid);
    }

    private void showActiveConferenceFragment(String cid) {
        String token = getIntent().getStringExtra("token");
        // commit() schedules the replace rather than running it at once, so currentFragment holds
        // the new fragment object before it is attached to the container.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        currentFragment = new ActiveConferenceFragment(this, this, token, cid);
        fragmentTransaction.replace(R.id.fragment, currentFragment);
        fragmentTransaction.commit();
    }

    private void showInviteFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        currentFragment = new ConferenceInviteFragment(this, this);
        fragmentTransaction.replace(R.id.fragment, currentFragment);
        fragmentTransaction.commit();
    }

    private void startCall(String cid) {
        // Both flags default to false when the intent does not carry them; they go to the fragment
        // along with the application context.
        boolean isVideo = getIntent().getBooleanExtra("isVideo", false);
        boolean isAudioMuted = getIntent().getBooleanExtra("isAudioMuted", false);
        ((ActiveConferenceFragment) currentFragment).prepareJoin(getApplicationContext(), cid, isVideo, isAudioMuted);
    }

    @Override
    public void onDismiss() {
        // The callback may arrive off the main thread, so the finish runs on the UI thread;
        // finishAndRemoveTask also drops the task from the recent tasks list.
        runOnUiThread(this::finishAndRemoveTask);
    }

    @Override
    public void onScreenShareRequested(int requestCode) {
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The consent screen's answer comes back through onActivityResult with this same
        // requestCode.
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), requestCode);
    }

    @Override
    public void onJoinConference(String cid) {
        runOnUiThread(() -> showConferenceFragment(cid));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((ActiveConferenceFragment) currentFragment).handleScreenShareResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task behind other apps instead of destroying the activity, so the
        // conference keeps running.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = this.getWindow();
        // These flags let a conference turn the screen on and appear over the lock screen; from
        // API 27 setShowWhenLocked(true) is also called below.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Set before super.onCreate, which restores the fragments.
        getSupportFragmentManager().setFragmentFactory(fragmentFactory);
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        }

        // requestWindowFeature has to run before setContentView, which adds the content; calling
        // it afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.conference_activity);

        String action = getIntent().getAction();
        String cid = getIntent().getStringExtra("conferenceId");
        // A START_CONFERENCE action shows the active fragment and joins right away; otherwise a
        // pending invite shows the invite screen, and an existing conference shows the active
        // fragment without joining again. With none of these the container stays empty.
        if (Objects.equals(action, "START_CONFERENCE")) {
            showActiveConferenceFragment(cid);
            startCall(cid);
        } else if (BrarotroRTC.getActiveConferenceInvite() != null) {
            showInviteFragment();
        } else if (BrarotroRTC.getActiveConference() != null) {
            showActiveConferenceFragment(cid);
        }
    }
}

/*
 * Shows the SDK's current conference invite and lets the user accept it with audio only or with
 * video, decline it, or close the view. onCreateView inflates the layout and binds the views. It
 * then either fills in the invite and wires its buttons or, when there is no active invite, goes
 * straight to the status view. Each outcome is reported to the conference service through
 * ServiceLauncher with a ConferenceAction. Decline, expiry and the no-invite case show a status
 * text and call the host's onDismiss two seconds later, while acceptance hands the invite id to
 * onJoinConference instead.
 */
package com.brarotro.webrtc.demo.activities.conference;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.brarotro.webrtc.demo.activities.service.ConferenceAction;
import com.brarotro.webrtc.demo.activities.service.ServiceLauncher;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.conference.ConferenceInvite;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;

import app.ui.SnackbarHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ConferenceInviteFragment extends Fragment {
    TextView callerText;
    TextView roomText;
    View closeButton;
    SwitchMaterial muteAudioSwitch;
    private final ConferenceInviteCallback callback;
    private final Context context;
    /**
     * One thread, used only for the delayed dismissal in showStatus.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private View rootView;
    private ConferenceInvite conferenceInvite;
    /**
     * Starts false and is read only when the invite is accepted, so toggling the switch after
     * acceptance changes nothing.
     */
    private boolean audioMuted = false;

    public ConferenceInviteFragment(ConferenceInviteCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }


    /**
     * Audio follows the mute switch and video follows the pressed button. The invite is accepted
     * before the service is told, so the service stops ringing and updates its notification only
     * after the SDK call. The host switches to the conference view last, using this invite's id.
     */
    private void acceptInvite(boolean videoEnabled) {
        ConferenceOptions conferenceOptions = ConferenceOptions.builder()
            .audio(!audioMuted)
            .video(videoEnabled)
            .build();

        //accept invitation
        conferenceInvite.accept(null, conferenceOptions);

        ServiceLauncher.startConference(context, ConferenceAction.CONFERENCE_INVITE_ACCEPTED);

        //change View to conference
        callback.onJoinConference(conferenceInvite.id());
    }

    /**
     * Forwards only the expiry event, to onInviteExpired.
     */
    private ConferenceInviteEventListener createInviteListener() {
        return new ConferenceInviteEventListener() {
            @Override
            public void onExpired() {
                onInviteExpired();
            }
        };
    }

    /**
     * Hides the invite, shows the text through the hangup_reason string and a snackbar, and sends
     * the action to the service. The dismissal fires after 2 seconds on the scheduler's thread,
     * not on the main thread.
     */
    private void showStatus(String status, ConferenceAction action) {
        showStatusLayout();
        TextView statusText = rootView.findViewById(R.id.conference_status);
        statusText.setText(getString(R.string.hangup_reason, status));

        SnackbarHelper.showSuccess(statusText, status);

        ServiceLauncher.startConference(context, action);

        scheduler.schedule(callback::onDismiss, 2, TimeUnit.SECONDS);
    }

    /**
     * Must run before showInvite or showStatusLayout, which read these fields.
     */
    private void bindViews() {
        callerText = rootView.findViewById(R.id.conference_invite_caller);
        roomText = rootView.findViewById(R.id.conference_invite_room);
        closeButton = rootView.findViewById(R.id.close_btn);
        muteAudioSwitch = rootView.findViewById(R.id.mute_audio);
    }

    private void showDeclined() {
        showStatus("Conference invite declined", ConferenceAction.CONFERENCE_INVITE_DECLINED);
    }

    private void showExpired() {
        showStatus("Conference invite expired", ConferenceAction.CONFERENCE_INVITE_EXPIRED);
    }

    private void onCloseClicked(View view) {
        callback.onDismiss();
    }

    /**
     * The switch is checked when audio is on, so audioMuted is its inverse; the icon beside it
     * follows audioMuted.
     */
    private void onMuteChanged (CompoundButton button, boolean checked) {
        audioMuted = !checked;
        rootView.findViewById(R.id.iv_mute_audio).setBackgroundResource(audioMuted ?
                                                                            R.drawable.mic_off_icon :
                                                                            R.drawable.mic_icon);
    }

    private void acceptWithAudio(View view) {
        acceptInvite(false);
    }

    private void acceptWithVideo(View view) {
        acceptInvite(true);
    }

    /**
     * The SDK decline comes first; the declined status then notifies the service and schedules the
     * dismissal.
     */
    private void declineInvite(View view) {
        conferenceInvite.decline();

        getActivity().runOnUiThread(() -> showDeclined());
    }

    private void onInviteExpired() {
        // Once the view is closed there is no screen to show the expiry on; the service still
        // hears of it and stops ringing.
        if (getActivity() == null) {
            ServiceLauncher.startConference(context, ConferenceAction.CONFERENCE_INVITE_EXPIRED);
            return;
        }
        // runOnUiThread moves the view change onto the main thread, whatever thread the listener
        // was called on.
        getActivity().runOnUiThread(() -> showExpired());
    }

    /**
     * These listeners are set only here, so accept and decline run only after conferenceInvite was
     * found non-null.
     */
    private void showInviteActions() {
        rootView.findViewById(R.id.conference_invite_actions_layout).setVisibility(View.VISIBLE);

        muteAudioSwitch.setOnCheckedChangeListener(this::onMuteChanged);
        rootView.findViewById(R.id.accept_invite_audio).setOnClickListener(this::acceptWithAudio);
        rootView.findViewById(R.id.accept_invite_video).setOnClickListener(this::acceptWithVideo);
        rootView.findViewById(R.id.decline_invite).setOnClickListener(this::declineInvite);
    }

    private void showInvite() {
        callerText.setText(conferenceInvite.caller().getIdentity());
        roomText.setText(conferenceInvite.id());
        showInviteActions();
    }

    /**
     * Leaves only the status text and the close button, which is the way out besides the timed
     * dismissal.
     */
    private void showStatusLayout() {
        rootView.findViewById(R.id.conference_status).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.conference_invite_actions_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.conference_invite_message).setVisibility(View.GONE);
        callerText.setVisibility(View.GONE);
        roomText.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A dismissal still pending for this fragment is dropped with the scheduler's thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        scheduler.shutdownNow();
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_conference_invite, container, false);
        bindViews();
        closeButton.setOnClickListener(this::onCloseClicked);

        conferenceInvite = BrarotroRTC.getActiveConferenceInvite();

        if (conferenceInvite != null) {
            conferenceInvite.setEventListener(createInviteListener());
            showInvite();
        } else {
            // With no invite, the expired action is sent, so the service stops ringing and stops
            // itself, and the view dismisses itself 2 seconds later.
            showStatus(
                "No active conference invite",
                ConferenceAction.CONFERENCE_INVITE_EXPIRED);
        }

        return rootView;
    }

}

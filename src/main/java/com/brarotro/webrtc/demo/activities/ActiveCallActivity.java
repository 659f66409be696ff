/*
 * Runs the on-screen side of a single call, either placing an outgoing call from the launching
 * intent's extras or attaching to the call BrarotroRTC already holds. SDK callbacks arrive through
 * the CallEventListener and NetworkQualityListener built here; each one hops to the UI thread
 * before it touches views. The fields call, useVideo, callType and the two network qualities are
 * shared by the click handlers, those listeners and the scheduler tasks. Every ending (hangup
 * event, error, failed start) goes through endCall, which reports CALL_FINISHED to the call
 * service and usually closes the screen after a short delay. When media stats are enabled, the
 * screen instead stays open to show call totals.
 */
package com.brarotro.webrtc.demo.activities;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Rational;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.calllog.CallType;
import app.logging.TimestampedLogger;
import app.settings.SettingsStore;
import app.ui.CallStatusText;
import app.ui.SnackbarHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brarotro.webrtc.demo.activities.service.CallAction;
import com.brarotro.webrtc.demo.activities.service.ServiceLauncher;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.CallConversationsRequest;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.IncomingCall;
import com.brarotro.webrtc.sdk.api.call.OutgoingCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.CallPhoneNumberOptions;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.event.CallEventListener;
import com.brarotro.webrtc.sdk.api.event.NetworkQualityListener;
import com.brarotro.webrtc.sdk.api.event.call.CallEarlyMediaEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallErrorEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallEstablishedEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallHangupEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallRingingEvent;
import com.brarotro.webrtc.sdk.api.event.call.CallUpdatedEvent;
import com.brarotro.webrtc.sdk.api.event.call.NetworkQuality;
import com.brarotro.webrtc.sdk.api.event.network.NetworkQualityChangedEvent;
import com.brarotro.webrtc.sdk.api.exception.IllegalStatusException;
import com.brarotro.webrtc.sdk.api.exception.MissingPermissionsException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.api.video.VideoRenderer;
import com.brarotro.webrtc.sdk.impl.call.DefaultCall;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.RendererCommon;

/**
 * Full-screen screen for one call, either placed here (action "START_CALL") or picked up from
 * BrarotroRTC's active call. It drives the call controls, video renderers, network-quality label
 * and media stats, and reports lifecycle changes to the call service through ServiceLauncher.
 */
public class ActiveCallActivity extends AppCompatActivity {
    private static final TimestampedLogger log = TimestampedLogger.forName(ActiveCallActivity.class.getName());
    /**
     * One background thread runs the delayed work: auto-hiding the header and footer 3 s after
     * establish or update, and finishing the screen 2 s after endCall. onDestroy shuts it down
     * with shutdownNow, so tasks that have not yet run are dropped.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Latest qualities reported for each side. Both listener methods read both fields, so
     * whichever event arrives decides the label from the current pair. onCreate sets both to
     * EXCELLENT.
     */
    private NetworkQuality remoteNetworkQuality;
    /**
     * Set from the "isVideo" extra for outgoing calls, or from whether the incoming offer has
     * remote video. It feeds the call options, the auto-hide after establish, and the
     * CALL_FINISHED report.
     */
    private boolean useVideo;
    private NetworkQuality localNetworkQuality;

    /**
     * ButterKnife.bind in onCreate fills these view fields from the inflated layout, so they are
     * usable only after setContentView and bind have run, and they must stay non-private.
     */
    @BindView(R.id.call_duration)
    Chronometer callDuration;
    @BindView(R.id.remote_video)
    VideoRenderer remoteVideoRenderer;
    @BindView(R.id.local_video)
    VideoRenderer localVideoRenderer;
    @BindView(R.id.remote_peer)
    TextView remotePeerLabel;
    @BindView(R.id.call_status)
    TextView callStatus;
    @BindView(R.id.hangup)
    View hangupButton;
    @BindView(R.id.close)
    View closeButton;
    @BindView(R.id.recording_info)
    View recordingInfo;
    @BindView(R.id.network_quality_status)
    TextView networkQualityLabel;
    /**
     * Only startOutgoingCall reassigns this, so a call picked up from BrarotroRTC is reported and
     * laid out as WEBRTC.
     */
    private CallType callType = CallType.WEBRTC;
    /**
     * Null only when the outgoing start threw. Every later handler dereferences it, except endCall
     * and resetCallViews, which check for null.
     */
    private Call call;
    private SettingsStore settings;
    /**
     * Created only on API 26 and up. It is used only from the picture-in-picture button, whose
     * listener is also set only on those versions.
     */
    private PictureInPictureParams.Builder pictureInPictureBuilder;
    /**
     * Intent extra passed on to the call service in the CALL_FINISHED report.
     */
    private String token;

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the call and this screen
        // survive the back key.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags let the screen appear over the keyguard and wake the display for a call. On
        // 8.1 and later setShowWhenLocked is called as well.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        }
        // Android requires window features to be requested before any content is added, so this
        // must stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.active_call_activity);
        ButterKnife.bind(this);
        closeButton.setOnClickListener(this::onCloseClicked);

        // Settings are read from the "webrtc-demo-settings" private preferences file; they are
        // auto-answer, media stats and caller phone number.
        SharedPreferences sharedPreferences = getSharedPreferences("webrtc-demo-settings", Context.MODE_PRIVATE);
        settings = new SettingsStore(sharedPreferences);

        String action = getIntent().getAction();
        token = getIntent().getStringExtra("token");
        // "START_CALL" places a new outgoing call, whose event listener goes in the CallRequest.
        // Any other action adopts the SDK's active call and attaches the event listener
        // afterwards.
        if (Objects.equals(action, "START_CALL")) {
            try {
                call = startOutgoingCall();
                call.setNetworkQualityListener(createNetworkQualityListener());
            } catch (MissingPermissionsException | IllegalStatusException e) {
                showErrorAndEnd(e.getMessage());
                closeButton.setVisibility(View.VISIBLE);
                hangupButton.setVisibility(View.GONE);
                networkQualityLabel.setVisibility(View.INVISIBLE);
                return;
            }
        } else {
            // No active call means it ended before this screen opened, so the screen reports it as
            // terminated and closes. setupCallViews is skipped because it needs a call.
            call = BrarotroRTC.getActiveCall();
            if (call == null) {
                showErrorAndEnd(ErrorCode.EC_CALL_TERMINATED.getName());
                return;
            }
            call.setEventListener(createCallEventListener());
            call.setNetworkQualityListener(createNetworkQualityListener());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pictureInPictureBuilder = new PictureInPictureParams.Builder();
        }

        localNetworkQuality = NetworkQuality.EXCELLENT;
        remoteNetworkQuality = NetworkQuality.EXCELLENT;

        // Reached only with a non-null call; both early returns above skip the renderer and view
        // setup.
        setupCallViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderers set up in setupCallViews are released, and tasks still pending for this
        // screen are dropped with the scheduler's thread.
        remoteVideoRenderer.release();
        localVideoRenderer.release();
        scheduler.shutdownNow();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // In picture-in-picture only the remote video stays visible. resetCallViews first returns
        // every control to its idle state, then the header, footer and audio panel are hidden.
        if (isInPictureInPictureMode) {
            resetCallViews();

            remoteVideoRenderer.setVisibility(View.VISIBLE);
            localVideoRenderer.setVisibility(View.INVISIBLE);
            findViewById(R.id.active_call_header).setVisibility(View.INVISIBLE);
            findViewById(R.id.active_call_footer).setVisibility(View.INVISIBLE);
            findViewById(R.id.active_call_audio_content).setVisibility(View.INVISIBLE);
        } else {
            // On leaving picture-in-picture the normal layout is rebuilt, unless the call finished
            // meanwhile, in which case the ended-call views stay.
            if (call.status() != CallStatus.FINISHED) {
                showActiveCallUi(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 is the screen capture request started in requestScreenCapture()
        if (requestCode != 1) {
            return;
        }

        // A cancelled permission dialog leaves sharing off and the button unchanged. Only an
        // accepted one builds a ScreenCapturer from the returned intent and starts sharing.
        if (resultCode == RESULT_OK) {
            ScreenCapturer screenCapturer = new ScreenCapturer(resultCode, data);
            call.startScreenShare(screenCapturer);
            ((FloatingActionButton) findViewById(R.id.toggle_screen_share_btn)).setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.screen_share_icon));
        }
    }

    private void setupCallViews() {
        // Renderers must be initialised before a track can render into them. Tracks that are still
        // null here are attached later by handleEstablished or handleUpdated.
        remoteVideoRenderer.init();
        remoteVideoRenderer.setEnableHardwareScaler(true);
        remoteVideoRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        if (call.remoteVideoTrack() != null) {
            call.remoteVideoTrack().addSink(remoteVideoRenderer);
        }

        localVideoRenderer.init();
        // The local preview is mirrored and placed in the media-overlay layer so it draws above
        // the remote video.
        localVideoRenderer.setMirror(true);
        localVideoRenderer.setZOrderMediaOverlay(true);
        if (call.localVideoTrack() != null) {
            call.localVideoTrack().addSink(localVideoRenderer);
        }
        // Tapping the video area shows or hides the header and footer.
        // toggleCallControlsVisibility ignores the tap unless the call is established and has
        // video.
        findViewById(R.id.active_call_video_content).setOnClickListener(this::toggleCallControlsOnClick);
        hangupButton.setOnClickListener(this::hangUp);

        String remotePeerName = CallStatusText.getPeerName(call);
        remotePeerLabel.setText(remotePeerName);
        updateCallStatus(call);

        // Picks the starting layout. A ringing incoming call gets the accept and decline buttons.
        // An already established call resumes its timer and controls. Anything else, such as an
        // outgoing call still connecting, shows the action row with its buttons hidden.
        if (call instanceof IncomingCall && call.status().equals(CallStatus.RINGING)) {
            showIncomingCallActions((IncomingCall) call);
        } else if (call.status().equals(CallStatus.ESTABLISHED)) {
            // The code treats duration() as seconds and converts it to milliseconds. For example,
            // 42 gives 42000, so the chronometer resumes at 00:42.
            startCallTimer(call.duration() * 1000);
            showActiveCallUi(false);
        } else {
            hideCallControls();
        }
        // The quality label stays hidden until the first network-quality event decides its text.
        networkQualityLabel.setVisibility(View.INVISIBLE);
    }

    private void showActiveCallUi(boolean resetSpeakerButton) {
        callStatus.setVisibility(View.GONE);
        callDuration.setVisibility(View.VISIBLE);
        // Every visibility below is derived from the call's current media state, so this is rerun
        // after each establish, update, accept or return from picture-in-picture.
        boolean isVideoEnabled = call.hasLocalVideo();
        boolean hasRemoteVideo = call.hasRemoteVideo();
        boolean screenShareOn = call.hasScreenShare();
        boolean sip = this.callType == CallType.SIP;

        // INVISIBLE keeps the audio panel's space in the layout while remote video covers it; GONE
        // on the renderers removes them entirely.
        findViewById(R.id.active_call_audio_content).setVisibility(hasRemoteVideo ? View.INVISIBLE : View.VISIBLE);
        remoteVideoRenderer.setVisibility(hasRemoteVideo ? View.VISIBLE : View.GONE);
        localVideoRenderer.setVisibility(isVideoEnabled ? View.VISIBLE : View.GONE);
        // Flipping the camera is offered only while the camera is the local source, not while the
        // screen is being shared.
        findViewById(R.id.flip_camera_btn).setVisibility(isVideoEnabled && !screenShareOn ? View.VISIBLE : View.GONE);
        findViewById(R.id.picture_in_picture).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasRemoteVideo ? View.VISIBLE : View.GONE);
        findViewById(R.id.call_actions_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.mute_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.speakerphone_btn).setVisibility(View.VISIBLE);
        // SIP calls get no video toggle.
        findViewById(R.id.toggle_video_btn).setVisibility(!sip ? View.VISIBLE : View.GONE);
        findViewById(R.id.toggle_screen_share_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.active_call_header).setVisibility(View.VISIBLE);
        findViewById(R.id.active_call_footer).setVisibility(View.VISIBLE);

        // Controls are rebound every time so their icons match the call's current mute, speaker
        // and video state.
        setupCallControls(call, resetSpeakerButton);
    }

    private void hideCallControls() {
        // The action row stays laid out while its buttons are invisible, so the space is kept for
        // when showActiveCallUi reveals them.
        findViewById(R.id.call_actions_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.mute_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.speakerphone_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.flip_camera_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.picture_in_picture).setVisibility(View.INVISIBLE);
        findViewById(R.id.toggle_video_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.toggle_screen_share_btn).setVisibility(View.INVISIBLE);
    }

    private void showIncomingCallActions(IncomingCall call) {
        LinearLayout incomingCallActionsLayout = findViewById(R.id.incoming_call_actions_layout);
        // For an incoming call, useVideo follows whether the caller offers video.
        useVideo = call.hasRemoteVideo();
        // The recording banner shows when recording options exist and ask for audio, video or
        // both.
        boolean isRecordingOn = call.recordingOptions() != null &&
                (call.recordingOptions().isAudio() || call.recordingOptions().isVideo());

        View acceptVideoCall = findViewById(R.id.accept_call);
        View acceptAudioCall = findViewById(R.id.accept_audio_call);

        // With a video offer, two buttons let the user accept with or without sending video.
        // Without one, only the audio button shows. Its video=true listener still ends in a plain
        // accept(), because acceptIncomingCall adds options only when the call has remote video.
        if (useVideo) {
            acceptAudioCall.setOnClickListener(createAcceptAudioListener(call, incomingCallActionsLayout));
            acceptVideoCall.setOnClickListener(createAcceptListener(call, incomingCallActionsLayout));
        } else {
            acceptAudioCall.setOnClickListener(createAcceptListener(call, incomingCallActionsLayout));
            acceptVideoCall.setVisibility(View.GONE);
        }

        if (isRecordingOn) {
            recordingInfo.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.decline_call).setOnClickListener(v -> declineIncomingCall(call, incomingCallActionsLayout, v));
        incomingCallActionsLayout.setVisibility(View.VISIBLE);
        // Auto-answer accepts right after the buttons are shown, always audio-only, and hides them
        // again.
        if (settings.isAutoAnswer()) {
            acceptIncomingCall(call, incomingCallActionsLayout, false);
        }
    }

    private void setupCallControls(Call call, boolean resetSpeakerButton) {
        final FloatingActionButton muteButton = findViewById(R.id.mute_btn);
        final FloatingActionButton speakerphoneButton = findViewById(R.id.speakerphone_btn);
        final FloatingActionButton flipCameraBtn = findViewById(R.id.flip_camera_btn);
        final FloatingActionButton pictureInPictureButton = findViewById(R.id.picture_in_picture);
        final FloatingActionButton toggleVideoBtn = findViewById(R.id.toggle_video_btn);
        final FloatingActionButton toggleScreenShareBtn = findViewById(R.id.toggle_screen_share_btn);

        // The mute icon reflects the SDK state rather than a local flag, so it stays correct after
        // the screen is recreated.
        boolean muted = call.muted();
        muteButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                muted ? R.drawable.mic_off_icon : R.drawable.mic_icon));

        Drawable speakerphoneIcon;
        // When resetSpeakerButton is true and either side has video, the speaker is forced on.
        // Otherwise the button just reflects the current speaker state.
        if ((this.call.hasLocalVideo() || this.call.hasRemoteVideo()) && resetSpeakerButton) {
            this.call.speakerphone(true);
            speakerphoneIcon = ContextCompat.getDrawable(getApplicationContext(),
                    R.drawable.speakerphone_on_icon);
        } else {
            boolean speakerphoneOn = call.speakerphone();
            speakerphoneIcon = ContextCompat.getDrawable(getApplicationContext(), speakerphoneOn ? R.drawable.speakerphone_on_icon : R.drawable.speakerphone_off_icon);
        }
        speakerphoneButton.setImageDrawable(speakerphoneIcon);

        // setOnClickListener replaces the previous listener, so repeated calls leave one handler
        // per button.
        muteButton.setOnClickListener(v -> toggleMute(call, muteButton, v));
        speakerphoneButton.setOnClickListener(v -> toggleSpeakerphone(call, speakerphoneButton, v));
        toggleVideoBtn.setOnClickListener(v -> toggleLocalVideo(call, toggleVideoBtn, v));
        toggleScreenShareBtn.setOnClickListener(v -> toggleScreenShare(call, toggleScreenShareBtn, v));
        flipCameraBtn.setOnClickListener(this::flipCamera);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pictureInPictureButton.setOnClickListener(this::enterPictureInPicture);
        }
    }

    private void updateCallStatus(Call call) {
        // The status text is still set once the call is established, but the view is hidden then
        // because the chronometer takes its place.
        callStatus.setText(CallStatusText.getCallStatusRes(call));
        if (CallStatus.ESTABLISHED.equals(call.status())) {
            callStatus.setVisibility(View.GONE);
        }
    }

    private void startCallTimer(long base) {
        // The Chronometer shows elapsedRealtime minus base, so subtracting the elapsed
        // milliseconds makes it start from that amount; 0 starts at 00:00.
        callDuration.setBase(SystemClock.elapsedRealtime() - base);
        callDuration.start();
    }

    private OutgoingCall startOutgoingCall() throws IllegalStatusException, MissingPermissionsException {
        // The "call_type" extra must name a CallType constant; valueOf throws for any other string
        // or for null.
        callType = CallType.valueOf(getIntent().getStringExtra("call_type"));
        String destination = getIntent().getStringExtra("destination");
        String token = getIntent().getStringExtra("token");
        boolean isAudioRec = getIntent().getBooleanExtra("isAudioRec", false);
        boolean isVideoRec = getIntent().getBooleanExtra("isVideoRec", false);
        RecordingOptions recordingOptions = buildRecordingOptions(isAudioRec, isVideoRec);
        useVideo = getIntent().getBooleanExtra("isVideo", false);
        log.info("Calling " + destination);
        // The call service is started before the SDK call is placed, with no token at this point.
        ServiceLauncher.startCallService(this,
                CallAction.OUTGOING_CALL_START,
                destination,
                callType,
                useVideo,
                null);

        CallRequest callRequest = new CallRequest(token, getApplicationContext(), destination, createCallEventListener());
        // Chooses the SDK entry point by call type. Only PSTN and the default WebRTC branch carry
        // the recording options. PSTN also sends the configured caller number, and CONVERSATIONS
        // uses its own request type.
        if (callType == CallType.PSTN) {
            return BrarotroRTC.callPhoneNumber(callRequest, buildPhoneNumberOptions(recordingOptions));
        }
        if (callType == CallType.CONVERSATIONS) {
            CallConversationsRequest callConversationsRequest = new CallConversationsRequest(token, getApplicationContext(), createCallEventListener());
            return BrarotroRTC.callConversations(callConversationsRequest, buildCallOptions(buildVideoOptions()));
        }
        if (callType == CallType.SIP) {
            return BrarotroRTC.callSIP(callRequest, buildCallOptions(buildVideoOptions()));
        }
        return BrarotroRTC.call(callRequest, buildCallOptionsWithRecording(buildVideoOptions(), recordingOptions));
    }

    private void postMediaStats(CallStats mediaStats) {
        // Stats arrive through a callback and are shown on the UI thread.
        runOnUiThread(() -> showMediaStats(mediaStats));
    }

    private CallEventListener createCallEventListener() {
        // Each SDK callback is wrapped in runOnUiThread so the handlers below can touch views
        // directly.
        return new CallEventListener() {
            @Override
            public void onEarlyMedia(CallEarlyMediaEvent early) {
                runOnUiThread(() -> showEarlyMedia());
            }

            @Override
            public void onError(CallErrorEvent errorEvent) {
                runOnUiThread(() -> handleError(errorEvent));
            }

            @Override
            public void onEstablished(CallEstablishedEvent established) {
                runOnUiThread(() -> handleEstablished(established));
            }

            @Override
            public void onHangup(CallHangupEvent hangup) {
                runOnUiThread(() -> handleHangup(hangup));
            }

            @Override
            public void onRinging(CallRingingEvent ringing) {
                runOnUiThread(() -> showRinging());
            }

            @Override
            public void onUpdated(CallUpdatedEvent updated) {
                runOnUiThread(() -> handleUpdated(updated));
            }

            private void hideControls() {
                // Forced hide of the header and footer; it has no effect unless the call is
                // established with video.
                toggleCallControlsVisibility(true);
            }

            private void handleHangup(CallHangupEvent hangup) {
                // "NO_ERROR" counts as a normal hangup and gets a success message. Any other code
                // goes through the error path. Both paths end in endCall.
                String reason = hangup.getErrorCode().getName();
                if (reason.equals("NO_ERROR")) {
                    String hangupReason = getString(R.string.hangup_reason, reason);
                    SnackbarHelper.showSuccess(callStatus, hangupReason);
                    endCall(hangupReason);
                } else {
                    showErrorAndEnd(reason);
                }
                // Hangup is disabled and the timer frozen so the ended screen keeps the final
                // duration.
                hangupButton.setEnabled(false);
                callDuration.stop();
                DefaultCall defaultCall = (DefaultCall) call;

                // Total stats are requested from the DefaultCall implementation, which offers
                // getTotalMediaStats. When they arrive, showMediaStats swaps hangup for the close
                // button.
                if (settings.isUseMediaStats()) {
                    defaultCall.getTotalMediaStats(callStats -> handleMediaStats(callStats));
                }
            }

            private void handleMediaStats(CallStats mediaStats) {
                // The setting is checked again when the stats arrive, so turning it off in between
                // suppresses the display.
                if (settings.isUseMediaStats()) {
                    postMediaStats(mediaStats);
                }
            }

            private void handleUpdated(CallUpdatedEvent updated) {
                // An update can bring new video tracks, for example after the other side turns on
                // video, so they are attached to the existing renderers.
                RTCVideoTrack remoteVideoTrack = updated.getRemoteRTCVideoTrack();
                if (remoteVideoTrack != null) {
                    remoteVideoTrack.addSink(remoteVideoRenderer);
                }
                RTCVideoTrack localVideoTrack = updated.getLocalRTCVideoTrack();
                if (localVideoTrack != null) {
                    localVideoTrack.addSink(localVideoRenderer);
                }

                // false keeps the user's current speaker choice instead of forcing it on.
                showActiveCallUi(false);

                // Each update schedules its own forced hide 3 s later.
                scheduler.schedule(() -> {
                            hideControlsNowOnUiThread();
                        }
                        , 3, TimeUnit.SECONDS);
            }

            private void hideControlsOnUiThread() {
                runOnUiThread(() -> hideControls());
            }

            private void showRinging() {
                // Ringing updates only the status text and informs the call service.
                callStatus.setText(getString(R.string.ringing));
                ServiceLauncher.startCall(ActiveCallActivity.this, CallAction.CALL_RINGING);
            }

            private void handleEstablished(CallEstablishedEvent established) {
                ServiceLauncher.startCall(ActiveCallActivity.this, CallAction.CALL_ESTABLISHED);
                RTCVideoTrack localVideoTrack = established.getLocalRTCVideoTrack();
                RTCVideoTrack remoteVideoTrack = established.getRemoteRTCVideoTrack();

                if (localVideoTrack != null) {
                    localVideoTrack.addSink(localVideoRenderer);
                }
                if (remoteVideoTrack != null) {
                    remoteVideoTrack.addSink(remoteVideoRenderer);
                }

                // true forces the speaker on if the call has video, and the timer starts from
                // zero.
                showActiveCallUi(true);
                startCallTimer(0);

                // Only calls started or offered with video auto-hide the header and footer, 3 s
                // after establishing.
                if (useVideo) {
                    scheduler.schedule(() -> {
                                hideControlsOnUiThread();
                            }
                            , 3, TimeUnit.SECONDS);
                }
            }

            private void hideControlsNow() {
                toggleCallControlsVisibility(true);
            }

            private void hideControlsNowOnUiThread() {
                runOnUiThread(() -> hideControlsNow());
            }

            private void handleError(CallErrorEvent err) {
                // The error reason's name becomes the message shown and reported by endCall.
                showErrorAndEnd(err.getReason().getName());
            }

            private void showEarlyMedia() {
                // Early media is shown to the user as ringing, while the service is told it is
                // early media.
                callStatus.setText(getString(R.string.ringing));
                ServiceLauncher.startCall(ActiveCallActivity.this, CallAction.CALL_EARLY_MEDIA);
            }
        };
    }

    private View.OnClickListener createAcceptAudioListener(IncomingCall incomingCall, LinearLayout incomingCallActionsLayout) {
        return v -> acceptIncomingCallAudioOnly(incomingCall, incomingCallActionsLayout, v);
    }

    private void hangUp(View hangupBtn) {
        log.info("Sending hangup");
        // Only the SDK is asked to hang up; the screen changes when onHangup arrives.
        call.hangup();
    }

    private void flipCamera(View flipCameraBtn) {
        VideoOptions.CameraOrientation currentCameraOrientation = call.cameraOrientation();
        // Any orientation other than FRONT switches to FRONT, so the button toggles between front
        // and back.
        VideoOptions.CameraOrientation cameraOrientation = currentCameraOrientation == VideoOptions.CameraOrientation.FRONT ? VideoOptions.CameraOrientation.BACK : VideoOptions.CameraOrientation.FRONT;
        call.cameraOrientation(cameraOrientation);
    }

    private void enterPictureInPicture(View enterPictureInPictureBtn) {
        enterPipMode();
    }

    private void toggleMute(Call call, FloatingActionButton muteButton, View v) {
        // The state is read before being inverted. If the call was unmuted, it becomes muted and
        // the icon becomes mic_off.
        boolean muted = call.muted();
        call.mute(!muted);
        Drawable muteIcon = ContextCompat.getDrawable(getApplicationContext(), !muted ? R.drawable.mic_off_icon : R.drawable.mic_icon);
        muteButton.setImageDrawable(muteIcon);
    }

    private void toggleSpeakerphone(Call call, FloatingActionButton speakerphoneButton, View v) {
        // Same read-then-invert pattern as mute: the new speaker state picks the icon.
        boolean speakerphoneOn = call.speakerphone();
        call.speakerphone(!speakerphoneOn);
        Drawable speakerphoneIcon = ContextCompat.getDrawable(getApplicationContext(),
                !speakerphoneOn ? R.drawable.speakerphone_on_icon : R.drawable.speakerphone_off_icon);
        speakerphoneButton.setImageDrawable(speakerphoneIcon);
    }

    private void toggleLocalVideo(Call call, FloatingActionButton toggleLocalVideoBtn, View v) {
        // The icon shows the new state: turning video on sets video_camera, turning it off sets
        // video_camera_off.
        boolean isVideoEnabled = call.hasLocalVideo();
        call.localVideo(!isVideoEnabled);
        Drawable videoIcon = ContextCompat.getDrawable(getApplicationContext(),
                !isVideoEnabled ? R.drawable.video_camera : R.drawable.video_camera_off);
        toggleLocalVideoBtn.setImageDrawable(videoIcon);
    }

    private void toggleScreenShare(Call call, FloatingActionButton toggleScreenShareBtn, View v) {
        // Starting a share needs the system screen-capture permission, so it continues in
        // onActivityResult. Stopping happens at once.
        boolean isScreenShareOn = call.hasScreenShare();
        if (!isScreenShareOn) {
            requestScreenCapture();
        } else {
            call.stopScreenShare();
            Drawable screenShareIcon = ContextCompat.getDrawable(getApplicationContext(),
                    R.drawable.stop_screen_share_icon);
            toggleScreenShareBtn.setImageDrawable(screenShareIcon);
        }
    }

    private void requestScreenCapture() {
        MediaProjectionManager projectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent screenCaptureIntent = projectionManager.createScreenCaptureIntent();
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(screenCaptureIntent, 1);
    }

    private void declineIncomingCall(IncomingCall call, LinearLayout incomingCallActionsLayout, View v) {
        // The service is notified before the SDK declines, then the accept and decline buttons are
        // removed.
        ServiceLauncher.startCall(this, CallAction.INCOMING_CALL_DECLINED);
        call.decline();
        incomingCallActionsLayout.setVisibility(View.GONE);
    }

    private View.OnClickListener createAcceptListener(IncomingCall incomingCall, LinearLayout incomingCallActionsLayout) {
        return v -> acceptIncomingCallWithVideo(incomingCall, incomingCallActionsLayout, v);
    }

    /**
     * Both accept wrappers exist only to fix the video flag for acceptIncomingCall.
     */
    private void acceptIncomingCallAudioOnly(IncomingCall call, LinearLayout incomingCallActionsLayout, View v) {
        acceptIncomingCall(call, incomingCallActionsLayout, false);
    }

    private void acceptIncomingCallWithVideo(IncomingCall call, LinearLayout incomingCallActionsLayout, View v) {
        acceptIncomingCall(call, incomingCallActionsLayout, true);
    }

    private void acceptIncomingCall(IncomingCall call, LinearLayout incomingCallActionsLayout, boolean video) {
        ServiceLauncher.startCall(this, CallAction.INCOMING_CALL_ACCEPTED);
        // Options with the video flag are sent only when the caller offered video; otherwise the
        // call is accepted with defaults.
        if (call.hasRemoteVideo()) {
            call.accept(CallOptions.builder().video(video).build());
        } else {
            call.accept();
        }
        // The speaker reset applies here, so accepting a video call turns the speaker on.
        showActiveCallUi(true);
        incomingCallActionsLayout.setVisibility(View.GONE);
        hangupButton.setVisibility(View.VISIBLE);
    }

    private void enterPipMode() {
        // The picture-in-picture window takes the remote renderer's current on-screen proportions.
        // For example, a 1080×1920 view gives 1080/1920.
        Rational aspectRatio = new Rational(remoteVideoRenderer.getWidth(), remoteVideoRenderer.getHeight());
        pictureInPictureBuilder.setAspectRatio(aspectRatio).build();
        enterPictureInPictureMode(pictureInPictureBuilder.build());
    }

    private void toggleCallControlsOnClick(View v) {
        // false means toggle: hide when the header is visible, show when it is hidden.
        toggleCallControlsVisibility(false);
    }

    private void toggleCallControlsVisibility(boolean forceHide) {
        // Nothing changes for audio-only or not-yet-established calls, so their header and footer
        // stay visible.
        if (call == null ||
                (!call.hasLocalVideo() && !call.hasRemoteVideo()) ||
                !call.status().equals(CallStatus.ESTABLISHED)) return;

        // Header and footer always get the same visibility.
        LinearLayout header = findViewById(R.id.active_call_header);
        LinearLayout footer = findViewById(R.id.active_call_footer);
        boolean shouldHide = false;
        // With forceHide set, the result is always hidden. Otherwise a visible header hides both
        // bars, and a hidden header reveals both.
        if (header.getVisibility() == View.VISIBLE || forceHide) {
            shouldHide = true;
        }
        int visibility = shouldHide ? View.INVISIBLE : View.VISIBLE;
        header.setVisibility(visibility);
        footer.setVisibility(visibility);
    }

    private NetworkQualityListener createNetworkQualityListener() {
        return new NetworkQualityListener() {
            @Override
            public void onNetworkQualityChanged(NetworkQualityChangedEvent localNetworkEvent) {
                // Both events only update their own field and then recompute the shared label on
                // the UI thread.
                runOnUiThread(() -> updateLocalNetworkQuality(localNetworkEvent));
            }

            @Override
            public void onRemoteNetworkQualityChanged(NetworkQualityChangedEvent remoteNetworkEvent) {
                runOnUiThread(() -> updateRemoteNetworkQuality(remoteNetworkEvent));
            }

            private void updateLocalNetworkQuality(NetworkQualityChangedEvent networkQualityChangedEvent) {
                localNetworkQuality = networkQualityChangedEvent.getNetworkQuality();
                log.info(String.format("Received NetworkQualityChangedEvent with quality: %s (value: %s)", localNetworkQuality, localNetworkQuality.getScore()));

                // Colour is chosen first: red for a score at or below POOR's, yellow for exactly
                // FAIR. Other levels keep the previous colour.
                if (localNetworkQuality.getScore() <= NetworkQuality.POOR.getScore()) {
                    networkQualityLabel.setTextColor(Color.RED);
                } else if (localNetworkQuality == NetworkQuality.FAIR) {
                    networkQualityLabel.setTextColor(Color.YELLOW);
                }

                // The local problem takes priority. The remote message, in blue, shows only when
                // local is above FAIR and remote is at or below POOR. If neither holds, the label
                // is hidden.
                if (localNetworkQuality.getScore() <= NetworkQuality.FAIR.getScore()) {
                    networkQualityLabel.setText(getString(R.string.local_network_quality));
                    networkQualityLabel.setVisibility(View.VISIBLE);
                } else if (remoteNetworkQuality.getScore() <= NetworkQuality.POOR.getScore()) {
                    networkQualityLabel.setTextColor(getResources().getColor(R.color.blueShade400));
                    networkQualityLabel.setText(getString(R.string.remote_network_quality));
                    networkQualityLabel.setVisibility(View.VISIBLE);
                } else {
                    networkQualityLabel.setVisibility(View.INVISIBLE);
                }
            }

            private void updateRemoteNetworkQuality(NetworkQualityChangedEvent remoteNetworkQualityChangedEvent) {
                remoteNetworkQuality = remoteNetworkQualityChangedEvent.getNetworkQuality();
                log.info(String.format("Received RemoteNetworkQualityChangedEvent with quality: %s (value: %s)", remoteNetworkQuality, remoteNetworkQuality.getScore()));

                // Same priority as the local handler. Remote trouble is shown only while the local
                // score is above FAIR's. Otherwise a FAIR or worse local quality keeps the local
                // message, and no problem hides the label.
                if (localNetworkQuality.getScore() > NetworkQuality.FAIR.getScore() && remoteNetworkQuality.getScore() <= NetworkQuality.POOR.getScore()) {
                    networkQualityLabel.setTextColor(getResources().getColor(R.color.blueShade400));
                    networkQualityLabel.setText(getString(R.string.remote_network_quality));
                } else if (localNetworkQuality == NetworkQuality.FAIR) {
                    networkQualityLabel.setTextColor(Color.YELLOW);
                    networkQualityLabel.setText(getString(R.string.local_network_quality));
                } else if (localNetworkQuality.getScore() <= NetworkQuality.POOR.getScore()) {
                    networkQualityLabel.setTextColor(Color.RED);
                    networkQualityLabel.setText(getString(R.string.local_network_quality));
                } else {
                    networkQualityLabel.setVisibility(View.INVISIBLE);
                    return;
                }

                networkQualityLabel.setVisibility(View.VISIBLE);
            }
        };
    }

    private void onCloseClicked(View v) {
        // finishAndRemoveTask also drops the task from recents.
        runOnUiThread(this::finishAndRemoveTask);
    }

    private void finishCall() {
        // Called from the scheduler thread, hence the hop to the UI thread before finishing.
        runOnUiThread(this::finishAndRemoveTask);
    }

    private void showErrorAndEnd(String reason) {
        // The reason is placed into the error_reason text, shown in a snackbar, and used as the
        // final status by endCall.
        String errorMessage = this.getApplicationContext().getString(R.string.error_reason, reason);
        SnackbarHelper.showError(callStatus, errorMessage);
        endCall(errorMessage);
    }

    private void showMediaStats(CallStats mediaStats) {
        // Shown after the call ends. Hangup is replaced by close because the screen stays open
        // until the user leaves.
        LinearLayout statsLayout = findViewById(R.id.media_stats_layout);
        statsLayout.setVisibility(View.VISIBLE);
        TextView title = findViewById(R.id.media_stats_title);
        TextView data = findViewById(R.id.data_details);
        TextView packets = findViewById(R.id.packets_details);
        TextView additional = findViewById(R.id.additional_details);
        hangupButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        // Null stats show only the "no media stats" title.
        if (mediaStats == null) {
            data.setVisibility(View.GONE);
            packets.setVisibility(View.GONE);
            additional.setVisibility(View.GONE);
            title.setText(R.string.no_media_stats);
            return;
        }

        // Integer division gives whole kibibytes. For example, 5000 bytes sent shows as 4.
        String outData = String.valueOf(mediaStats.getBytesSent() / 1024);
        String inData = String.valueOf(mediaStats.getBytesReceived() / 1024);
        // Without video stats, the video counts are 0, so the totals below are audio-only.
        long videoPacketsSent = mediaStats.getVideo() == null ? 0 : mediaStats.getVideo().getLocal().getPacketsSent();
        long videoPacketsReceived = mediaStats.getVideo() == null ? 0 : mediaStats.getVideo().getRemote().getPacketsReceived();
        long videoPacketsLost = mediaStats.getVideo() == null ? 0 : mediaStats.getVideo().getRemote().getPacketsLost();

        // Totals add the audio and video streams: sent from the local side, received and lost from
        // the remote side.
        long packetsSent = mediaStats.getAudio().getLocal().getPacketsSent() + videoPacketsSent;
        long packetsReceived = mediaStats.getAudio().getRemote().getPacketsReceived() + videoPacketsReceived;
        long packetsLost = mediaStats.getAudio().getRemote().getPacketsLost() + videoPacketsLost;
        data.setVisibility(View.VISIBLE);
        packets.setVisibility(View.VISIBLE);
        additional.setVisibility(View.VISIBLE);

        title.setText(R.string.media_stats);
        data.setText(getString(R.string.data_details, outData, inData));
        packets.setText(getString(R.string.packets_details, packetsSent, packetsReceived, packetsLost));
        // Jitter shown is the remote audio value only.
        additional.setText(getString(R.string.additional_details, String.valueOf(mediaStats.getCurrentRoundTripTime()), String.valueOf(mediaStats.getAudio().getRemote().getJitter())));
    }

    private void endCall(String message) {
        // Leaves the call UI in its idle, ended state before reporting, whatever path led here.
        resetCallViews();
        hideIncomingCallActions();
        callStatus.setText(message);
        // With a call, the report includes its start time in epoch milliseconds, whether it was
        // ever established, and its duration. The peer is the source for incoming calls and the
        // destination for outgoing ones.
        if (call != null) {
            long startTime = call.startTime().getTime();
            Date establishTime = call.establishTime();
            boolean established = establishTime != null;
            int duration = call.duration();
            boolean incoming = call instanceof IncomingCall;
            String destination = incoming ? call.source().getIdentity() : call.destination().getIdentity();
            ServiceLauncher.updateCallService(this,
                    CallAction.CALL_FINISHED,
                    true,
                    incoming,
                    callType,
                    useVideo,
                    destination,
                    startTime,
                    established,
                    duration,
                    token);
        } else {
            // Without a call object, only the intent's destination and the known type are
            // reported.
            final String destination = getIntent().getStringExtra("destination");
            ServiceLauncher.startCallService(this,
                    CallAction.CALL_FINISHED,
                    destination,
                    callType,
                    useVideo,
                    token);
        }

        // With media stats enabled the screen stays open until the user closes it
        if (call == null || !settings.isUseMediaStats()) {
            scheduler.schedule(() -> {
                        finishCall();
                    }
                    , 2, TimeUnit.SECONDS);
        }

    }

    private void resetCallViews() {
        // The peer label falls back to the intent's "destination" extra when no call object
        // exists.
        if (call != null) {
            remotePeerLabel.setText(CallStatusText.getPeerName(call));
        } else {
            remotePeerLabel.setText(getIntent().getStringExtra("destination"));
        }
        callStatus.setVisibility(View.VISIBLE);
        callDuration.setVisibility(View.GONE);
        findViewById(R.id.active_call_audio_content).setVisibility(View.VISIBLE);
        remoteVideoRenderer.setVisibility(View.INVISIBLE);
        localVideoRenderer.setVisibility(View.INVISIBLE);
        findViewById(R.id.call_actions_layout).setVisibility(View.GONE);
        findViewById(R.id.mute_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.speakerphone_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.toggle_video_btn).setVisibility(View.GONE);
        findViewById(R.id.flip_camera_btn).setVisibility(View.GONE);
        findViewById(R.id.picture_in_picture).setVisibility(View.GONE);
        findViewById(R.id.toggle_screen_share_btn).setVisibility(View.GONE);
        findViewById(R.id.active_call_header).setVisibility(View.VISIBLE);
        findViewById(R.id.active_call_footer).setVisibility(View.VISIBLE);
    }

    private void hideIncomingCallActions() {
        // Removes the accept and decline buttons, for example when a ringing call ends before
        // being answered.
        findViewById(R.id.incoming_call_actions_layout).setVisibility(View.GONE);
    }

    private CallOptions buildCallOptions(VideoOptions videoOptions) {
        // Reads useVideo, so it must run after startOutgoingCall has set that field; the same
        // holds for the builder below.
        return CallOptions.builder().video(useVideo).videoOptions(videoOptions).build();
    }

    private CallOptions buildCallOptionsWithRecording(VideoOptions videoOptions, RecordingOptions recordingOptions) {
        return CallOptions.builder().video(useVideo).recordingOptions(recordingOptions).videoOptions(videoOptions).build();
    }

    private CallPhoneNumberOptions buildPhoneNumberOptions(RecordingOptions recordingOptions) {
        // The caller number for phone calls comes from the stored settings.
        String phoneNumber = settings.getPhoneNumber();
        return CallPhoneNumberOptions.builder().recordingOptions(recordingOptions).from(phoneNumber).build();
    }

    private VideoOptions buildVideoOptions() {
        // Outgoing video always starts on the front camera.
        return VideoOptions.builder()
                .cameraOrientation(VideoOptions.CameraOrientation.FRONT)
                .build();
    }

    private RecordingOptions buildRecordingOptions(boolean isAudioRec, boolean isVideoRec) {
        // Each flag maps straight to the recording builder; with both false,
        // showIncomingCallActions-style checks would treat recording as off.
        return RecordingOptions.builder().audio(isAudioRec).video(isVideoRec).build();
    }
}

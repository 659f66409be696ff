/*
 * Shows a live conference inside a fragment and switches it between a default and a full-screen
 * layout, both built as transition scenes on one shared root. Entering either scene rebinds every
 * view, checks for the active conference, fills the screen from its state and re-initialises the
 * video renderers. The default scene can also run a join that prepareJoin deferred. Conference SDK
 * events reach a listener that posts each piece of work to the UI thread, where it re-attaches
 * video sinks and rebuilds the layout and user list. A single-thread scheduler hides the overlay
 * after a delay and dismisses the screen after leaving or an error.
 */
package com.brarotro.webrtc.demo.activities.conference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.logging.TimestampedLogger;
import app.ui.CallStatusText;
import app.ui.Provider;
import app.ui.SnackbarHelper;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brarotro.webrtc.demo.activities.ConferenceActivity;
import com.brarotro.webrtc.demo.activities.service.ConferenceAction;
import com.brarotro.webrtc.demo.activities.service.ServiceLauncher;
import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.sdk.api.BrarotroRTC;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.conference.Conference;
import com.brarotro.webrtc.sdk.api.conference.ConferenceRequest;
import com.brarotro.webrtc.sdk.api.conference.ConferenceStatus;
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.api.conference.RemoteVideo;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceEventListener;
import com.brarotro.webrtc.sdk.api.event.conference.ErrorEvent;
import com.brarotro.webrtc.sdk.api.event.conference.JoinedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.LeftEvent;
import com.brarotro.webrtc.sdk.api.event.conference.LocalVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserCameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserCameraVideoRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserJoinedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserLeftEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserMutedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserScreenShareRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserUnmutedEvent;
import com.brarotro.webrtc.sdk.api.exception.IllegalStatusException;
import com.brarotro.webrtc.sdk.api.exception.MissingPermissionsException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.api.video.VideoRenderer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.ContextUtils;
import org.webrtc.RendererCommon;

/**
 * Scene-driven UI for active conferences (default and full-screen modes).
 */
public class ActiveConferenceFragment extends Fragment {

    /**
     * Log entries carry the host activity's class name, not this fragment's.
     */
    private static final TimestampedLogger LOG = TimestampedLogger.forName(ConferenceActivity.class.getName());
    /**
     * Passed to showError when no conference is active on scene entry, which ends the screen after
     * the dismissal delay.
     */
    private static final String ERROR_NO_ACTIVE_CONFERENCE = "No active conference";
    // Request code passed to the host when asking for screen capture permission
    private static final int SCREEN_SHARE_REQUEST_CODE = 1;

    /**
     * Scheduled tasks run on this pool thread, not the UI thread, so any task that touches views
     * must post back with runOnUiThread.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Shown as the title by resetUi when there is no conference to take an id from.
     */
    private final String defaultTitle;
    private final Context context;
    /**
     * Sent with every conference-service start and in the join request.
     */
    private final String token;
    /**
     * Receives dismissal and screen-capture permission requests, so the fragment never closes
     * itself or asks for the permission directly.
     */
    private final ConferenceInviteCallback controller;

    /**
     * Both scenes share the sceneRootFrameLayout root, and entering one replaces the other's
     * views, so the view fields below are rebound on every entry.
     */
    private Scene defaultScene;
    private Scene fullScreenScene;
    /**
     * Used in both directions, for entering and leaving full screen alike.
     */
    private Transition sceneTransition;

    /**
     * Every findViewById goes through this root, so after a scene change lookups return the views
     * of the scene now shown.
     */
    private View rootView;

    private Conference conference;
    /**
     * Read by the scene enter actions, updateLayout, updateRemoteContent and resetUi to pick the
     * branch for the current scene.
     */
    private boolean fullScreen = false;

    /**
     * These references point at the views of the most recently entered scene; any other scene's
     * views are detached once it is left.
     */
    TextView statusText;
    TextView conferenceIdText;
    Chronometer durationTimer;
    View closeButton;
    View leaveButton;
    FlexboxLayout usersLayout;
    TextView numberOfUsersText;
    VideoRenderer localCameraRenderer;
    VideoRenderer localScreenShareRenderer;
    VideoRenderer remoteRenderer;
    TextView remoteUserIdentityText;
    ImageView userMicIcon;
    View header;
    View footer;
    /**
     * Bound only when the full-screen scene is entered, so it is null until then;
     * toggleOverlayVisibility checks for that.
     */
    View fullScreenHeader;

    // Identity of the user whose video is shown in the remote renderer
    private String remoteVideoIdentity;
    /**
     * Replaced wholesale by refreshUsers, added to one at a time by onUserJoined, and cleared by
     * finishWithMessage.
     */
    private List<ConferenceUser> users = new ArrayList<>();
    /**
     * Keyed by user identity; attachFirstRemoteTrack copies the key into remoteVideoIdentity.
     */
    private Map<String, RemoteVideo> remoteVideos = new HashMap<>();

    /**
     * Set on the first call of ensureActiveConference, so the SDK lookup and the listener
     * registration happen only once; later calls return true without looking again.
     */
    private boolean conferenceChecked = false;
    /**
     * A join queued by prepareJoin runs at most once, on the next entry into the default scene.
     */
    private boolean joinPending = false;
    private Provider<Boolean> joinResult;

    /**
     * Only stores its collaborators; views, scenes and the conference are set up later in
     * onCreateView and the scene enter actions.
     */
    public ActiveConferenceFragment(ConferenceInviteCallback callback, Context context, String token, String defaultTitle) {
        this.controller = callback;
        this.context = context;
        this.token = token;
        this.defaultTitle = defaultTitle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here, because the fragment framework adds the returned view to its
        // container.
        View view = inflater.inflate(R.layout.fragment_active_conference, container, false);
        this.rootView = view;
        // setupScenes enters the default scene at once, so that scene's enter action binds views,
        // runs any pending join and draws the conference before this method returns.
        setupScenes();
        return view;
    }

    /**
     * Must be called before onCreateView for the join to run on the first default-scene entry;
     * otherwise it waits for the next one, such as leaving full screen. The lambda keeps its
     * arguments until the join runs on the UI thread.
     */
    public void prepareJoin(Context context, String conferenceId, boolean startWithVideoEnabled, boolean startWithAudioMuted) {
        this.joinPending = true;
        this.joinResult = () -> joinConference(conferenceId, context, startWithVideoEnabled, startWithAudioMuted);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Tasks still pending for this fragment, which need its host activity, are dropped with the
     * scheduler's thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running task and drops queued ones such as a pending dismissal;
        // the executor then rejects any later schedule call with RejectedExecutionException.
        scheduler.shutdownNow();
    }

    /**
     * Scene layouts are inflated anew each time a scene is entered, which is why all view binding
     * lives in the enter actions registered below.
     */
    private void setupScenes() {
        ViewGroup sceneRoot = rootView.findViewById(R.id.sceneRootFrameLayout);
        defaultScene = Scene.getSceneForLayout(sceneRoot, R.layout.active_conference_default_scene, getContext());
        fullScreenScene = Scene.getSceneForLayout(sceneRoot, R.layout.active_conference_fullscreen_scene, getContext());

        defaultScene.setEnterAction(this::onDefaultSceneEnter);
        fullScreenScene.setEnterAction(this::onFullScreenSceneEnter);
        defaultScene.setExitAction(this::onDefaultSceneExit);
        fullScreenScene.setExitAction(this::onFullScreenSceneExit);

        // The first entry has no animation; sceneTransition is used only for later full-screen
        // toggles.
        defaultScene.enter();
        sceneTransition = TransitionInflater.from(getContext()).inflateTransition(R.transition.fullscreen_transition);
    }

    /**
     * Acts only while the conference is joined and some video is shown. hideOverlay set forces
     * INVISIBLE; otherwise the header's state is flipped: visible becomes INVISIBLE and invisible
     * becomes VISIBLE. INVISIBLE keeps the bars' layout space.
     */
    private void toggleOverlayVisibility(boolean hideOverlay) {
        // hasActiveVideo is false for a null conference, so the short-circuit keeps
        // conference.status() from being called on null.
        if (!hasActiveVideo() || !conference.status().equals(ConferenceStatus.JOINED)) {
            return;
        }

        int targetVisibility = View.VISIBLE;
        if (header.getVisibility() == View.VISIBLE || hideOverlay) {
            targetVisibility = View.INVISIBLE;
        }
        header.setVisibility(targetVisibility);
        if (fullScreenHeader != null) {
            fullScreenHeader.setVisibility(targetVisibility);
        }
        footer.setVisibility(targetVisibility);
    }

    /**
     * True when a remote user is shown or the local user sends camera video or a screen share.
     */
    private boolean hasActiveVideo() {
        return conference != null
                && (remoteVideoIdentity != null || conference.hasCameraVideo() || conference.hasScreenShare());
    }

    /**
     * Local tracks go first; the remote step also sets the remote content's visibility from the
     * refreshed remote video map.
     */
    private void attachTracks() {
        attachLocalCamera();
        attachLocalScreenShare();
        attachRemoteTracks();
    }

    /**
     * A missing local track is skipped, but the click listener is still set so a tap on the
     * preview area toggles the overlay.
     */
    private void attachLocalCamera() {
        if (conference.localCameraTrack() != null) {
            conference.localCameraTrack().addSink(localCameraRenderer);
        }
        rootView.findViewById(R.id.active_conference_local_camera_video_content)
                .setOnClickListener(v -> onLocalCameraClicked(v));
    }

    private void onLocalCameraClicked(View view) {
        toggleOverlayVisibility(false);
    }

    private void onLocalScreenShareClicked(View view) {
        toggleOverlayVisibility(false);
    }

    private void attachLocalScreenShare() {
        if (conference.localScreenShareTrack() != null) {
            conference.localScreenShareTrack().addSink(localScreenShareRenderer);
        }
        rootView.findViewById(R.id.active_conference_local_screenshare_video_content)
                .setOnClickListener(v -> onLocalScreenShareClicked(v));
    }

    /**
     * Takes a fresh snapshot of the remote videos so later sink removal and user filtering work on
     * the same map.
     */
    private void attachRemoteTracks() {
        remoteVideos = conference.remoteVideos();
        attachFirstRemoteTrack();
        updateRemoteContent();
    }

    /**
     * A null track leaves remoteVideoIdentity and the renderer as they were.
     */
    private void attachRemoteTrack(RTCVideoTrack track, ConferenceUser remoteUser) {
        if (track != null) {
            remoteVideoIdentity = remoteUser.getIdentity();
            remoteUserIdentityText.setText(remoteUser.getIdentity());
            track.addSink(remoteRenderer);
        }
    }

    // Shows the first remote screen share or camera found, screen share preferred per user
    private void attachFirstRemoteTrack() {
        // Cleared first so it stays null when no user has a track, which hasActiveVideo and
        // refreshUsers then see. Which user wins depends on the map's iteration order: with A
        // having only a camera and B a screen share, A's camera is shown if A comes first.
        remoteVideoIdentity = null;
        for (Map.Entry<String, RemoteVideo> entry : remoteVideos.entrySet()) {
            RemoteVideo remoteVideo = entry.getValue();
            RTCVideoTrack screenShare = remoteVideo.getScreenShare();
            RTCVideoTrack camera = remoteVideo.getCamera();
            if (screenShare != null) {
                remoteVideoIdentity = entry.getKey();
                remoteUserIdentityText.setText(entry.getKey());
                screenShare.addSink(remoteRenderer);
                break;
            }
            if (camera != null) {
                remoteVideoIdentity = entry.getKey();
                remoteUserIdentityText.setText(entry.getKey());
                camera.addSink(remoteRenderer);
                break;
            }
        }
    }

    /**
     * Called on every scene entry, because the old references belong to views the scene change
     * removed.
     */
    private void bindActiveViews() {
        durationTimer = rootView.findViewById(R.id.conference_duration);
        closeButton = rootView.findViewById(R.id.close);
        leaveButton = rootView.findViewById(R.id.leave);
        remoteUserIdentityText = rootView.findViewById(R.id.remote_video_user_identity);
        userMicIcon = rootView.findViewById(R.id.user_mic_icon);
        header = rootView.findViewById(R.id.active_conference_header);
        footer = rootView.findViewById(R.id.active_conference_footer);
        localCameraRenderer = rootView.findViewById(R.id.local_camera_video);
        localScreenShareRenderer = rootView.findViewById(R.id.local_screenshare_video);
        remoteRenderer = rootView.findViewById(R.id.remote_video);
    }

    /**
     * Called from updateLayout because the button is recreated with each scene.
     */
    private void bindFullScreenButton() {
        rootView.findViewById(R.id.full_screen).setOnClickListener(v -> onFullScreenClicked(v));
    }

    /**
     * Relies on bindActiveViews having run first, as closeButton and leaveButton come from there.
     */
    private void bindButtons() {
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        leaveButton.setOnClickListener(v -> onLeaveClicked(v));
        rootView.findViewById(R.id.active_conference_remote_video_content).setOnClickListener(v -> toggleOverlayVisibility(false));
    }

    /**
     * Dismissal is left to the controller; the conference itself is not left here.
     */
    private void onCloseClicked(View closeButton) {
        controller.onDismiss();
    }

    /**
     * Makes the user count, the user chips and the section around them visible on the default
     * scene.
     */
    private void showUsersSection() {
        rootView.findViewById(R.id.number_of_users).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.conference_users_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.conference_users_section).setVisibility(View.VISIBLE);
    }

    private void bindFullScreenHeader() {
        fullScreenHeader = rootView.findViewById(R.id.full_screen_header);
    }

    /**
     * Bound only on default-scene entry and in resetUi after leaving full screen, so outside those
     * they point at the last default-scene views.
     */
    private void bindStatusViews() {
        statusText = rootView.findViewById(R.id.conference_status);
        conferenceIdText = rootView.findViewById(R.id.conference_id);
        usersLayout = rootView.findViewById(R.id.conference_users_layout);
        numberOfUsersText = rootView.findViewById(R.id.number_of_users);
    }

    /**
     * With no remote video, the conference content is shown and the remote area hidden; full
     * screen is left instead, since it has nothing to show. With remote video, the content gives
     * way to the remote area. content is looked up anew and skipped when the current scene has no
     * such view.
     */
    private void updateRemoteContent() {
        View content = rootView.findViewById(R.id.active_conference_content);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
        if (remoteVideos.isEmpty()) {
            if (fullScreen) {
                // fullScreen is cleared before the default scene is entered, so when its enter
                // action runs updateLayout again it takes the else branch instead of looping.
                exitFullScreen();
            } else {
                rootView.findViewById(R.id.active_conference_remote_video_content).setVisibility(View.GONE);
                remoteRenderer.setVisibility(View.GONE);
            }
            return;
        }
        if (content != null) {
            content.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.active_conference_remote_video_content).setVisibility(View.VISIBLE);
        remoteRenderer.setVisibility(View.VISIBLE);
    }

    // Toggles the overlay when a touch ends close to where it started
    private View.OnTouchListener createTapListener() {
        return new View.OnTouchListener() {
            private float downX;
            private float downY;

            private boolean isTap(MotionEvent event) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float startX = downX;
                float startY = downY;
                // Raw screen coordinates, threshold 100 px: down at (0,0) and up at (60,79) is
                // about 99.4 px apart and counts as a tap, while (60,80) is exactly 100 and does
                // not.
                return (float) Math.sqrt((startX - rawX) * (startX - rawX) + (startY - rawY) * (startY - rawY)) < 100.0F;
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Events of pointers other than the first are ignored, so a pinch or second finger
                // never toggles the overlay.
                if (event.getActionIndex() != 0) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP && isTap(event)) {
                    toggleOverlayVisibility(false);
                    return true;
                }
                // Returning false for down, move and non-tap up events lets the scroll view still
                // scroll.
                return false;
            }
        };
    }

    /**
     * Reveals the header, footer and, when the scene has it, the conference content area.
     */
    private void showControls() {
        header.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
        View content = rootView.findViewById(R.id.active_conference_content);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the scheduler thread, so the hide is posted to the UI thread.
     */
    private void autoHideOverlay() {
        getActivity().runOnUiThread(() -> hideOverlay());
    }

    /**
     * Sinks are removed from every remote track before the new track is attached, so the remote
     * renderer takes frames only from the newest remote video. refreshUsers runs after the attach
     * so the newly shown user gets the mic icon rather than a chip.
     */
    private void showRemoteVideo(RTCVideoTrack track, ConferenceUser remoteUser) {
        remoteVideos = conference.remoteVideos();
        removeRemoteSinks();
        attachRemoteTrack(track, remoteUser);
        updateLayout();
        refreshUsers();
        scheduleHideOverlay();
    }

    /**
     * After a remote video goes away, the shown track falls back to whichever remaining user
     * attachFirstRemoteTrack finds first.
     */
    private void refreshRemoteVideos() {
        remoteVideos = conference.remoteVideos();
        updateLayout();
        // As in showRemoteVideo, the renderer leaves every remaining track before the first one
        // is attached, so the track shown so far does not feed it too.
        removeRemoteSinks();
        attachFirstRemoteTrack();
        refreshUsers();
        scheduleHideOverlay();
    }

    private void onSpeakerphoneClicked(FloatingActionButton speakerphoneBtn, View view) {
        // Reads the current state and flips it; the icon then reflects the new state, not the old
        // one.
        boolean speakerphone = !conference.speakerphone();
        conference.speakerphone(speakerphone);
        speakerphoneBtn.setImageDrawable(ContextCompat.getDrawable(ContextUtils.getApplicationContext(),
                speakerphone ? R.drawable.speakerphone_on_icon : R.drawable.speakerphone_off_icon));
    }

    private void onFlipCameraClicked(View view) {
        VideoOptions.CameraOrientation currentOrientation = conference.cameraOrientation();
        VideoOptions.CameraOrientation front = VideoOptions.CameraOrientation.FRONT;
        // FRONT becomes BACK; any other orientation becomes FRONT.
        VideoOptions.CameraOrientation newOrientation = currentOrientation == front
                ? VideoOptions.CameraOrientation.BACK
                : front;
        conference.cameraOrientation(newOrientation);
    }

    /**
     * Flips mute from the conference's current state, then rebuilds the user list after the
     * change.
     */
    private void onMuteClicked(FloatingActionButton muteBtn, View view) {
        boolean mute = !conference.muted();
        conference.mute(mute);
        muteBtn.setImageDrawable(ContextCompat.getDrawable(ContextUtils.getApplicationContext(),
                mute ? R.drawable.mic_off_icon : R.drawable.mic_icon));
        refreshUsers();
    }

    private void onFullScreenClicked(View view) {
        if (fullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    private void enterFullScreen() {
        // Set before the transition because the scene enter actions it triggers read this flag.
        fullScreen = true;
        TransitionManager.go(fullScreenScene, sceneTransition);
    }

    private void exitFullScreen() {
        fullScreen = false;
        TransitionManager.go(defaultScene, sceneTransition);
    }

    /**
     * The default scene updates its id, status and user views, while full screen only shows its
     * own header; both then get the shared controls. Local previews and the flip-camera button
     * follow whether camera video or a screen share is on.
     */
    private void updateLayout() {
        boolean hasCameraVideo = conference.hasCameraVideo();
        boolean hasScreenShare = conference.hasScreenShare();
        if (!fullScreen) {
            conferenceIdText.setText(conference.id());
            statusText.setVisibility(View.GONE);
            usersLayout.setVisibility(View.VISIBLE);
            numberOfUsersText.setVisibility(View.VISIBLE);
        } else {
            fullScreenHeader.setVisibility(View.VISIBLE);
        }
        durationTimer.setVisibility(View.VISIBLE);
        localCameraRenderer.setVisibility(hasCameraVideo ? View.VISIBLE : View.GONE);
        localScreenShareRenderer.setVisibility(hasScreenShare ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.local_camera_video).setVisibility(hasCameraVideo ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.local_screenshare_video).setVisibility(hasScreenShare ? View.VISIBLE : View.GONE);
        updateRemoteContent();
        bindFullScreenButton();
        header.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.conference_actions_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.mute_btn).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.speakerphone_btn).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.toggle_video_btn).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.toggle_screen_share_btn).setVisibility(View.VISIBLE);
        // Flipping the camera is offered only while camera video is being sent.
        rootView.findViewById(R.id.flip_camera_btn).setVisibility(hasCameraVideo ? View.VISIBLE : View.GONE);
        updateButtons();
    }

    /**
     * After 3 seconds the overlay is forced hidden, not toggled, so a repeat schedule cannot show
     * it again.
     */
    private void scheduleHideOverlay() {
        scheduler.schedule(() -> autoHideOverlay(), 3L, TimeUnit.SECONDS);
    }

    /**
     * True also when a conference was found on an earlier call. Registering the listener here
     * means SDK events start reaching this fragment only after the first scene entry.
     */
    private boolean ensureActiveConference() {
        if (conferenceChecked) {
            return true;
        }
        conferenceChecked = true;
        conference = BrarotroRTC.getActiveConference();
        if (conference != null) {
            conference.setEventListener(createConferenceListener());
            return true;
        }
        return false;
    }

    /**
     * The conference service is started before the join request. The service receives the
     * constructor's context, while the request uses the one given to prepareJoin. On failure the
     * error ends the screen, the close button replaces leave, and FALSE stops the default-scene
     * setup.
     */
    private Boolean joinConference(String conferenceId, Context context, boolean startWithVideoEnabled, boolean startWithAudioMuted) {
        LOG.info("Joining conference room " + conferenceId);
        ServiceLauncher.startConferenceService(this.context, ConferenceAction.CONFERENCE_CALL_START, conferenceId, token);
        ConferenceRequest request = new ConferenceRequest(context, conferenceId, token, null);
        try {
            // Audio is enabled unless the caller asked to start muted.
            BrarotroRTC.joinConference(request, ConferenceOptions.builder().video(startWithVideoEnabled).audio(!startWithAudioMuted).build());
            return Boolean.TRUE;
        } catch (MissingPermissionsException | IllegalStatusException e) {
            LOG.error(String.format("Error joining conference: %s", e.getMessage()));
            showError(e.getMessage());
            closeButton.setVisibility(View.VISIBLE);
            leaveButton.setVisibility(View.GONE);
            return Boolean.FALSE;
        }
    }

    /**
     * Enter actions release before init, so a renderer is never initialised twice without a
     * release in between.
     */
    private void releaseRenderers() {
        localCameraRenderer.release();
        localScreenShareRenderer.release();
        remoteRenderer.release();
    }

    /**
     * Detaches the remote renderer from both the camera and the screen share of each entry in the
     * current snapshot of remoteVideos.
     */
    private void removeRemoteSinks() {
        for (RemoteVideo remoteVideo : remoteVideos.values()) {
            if (remoteVideo.getCamera() != null) {
                remoteVideo.getCamera().removeSink(remoteRenderer);
            }
            if (remoteVideo.getScreenShare() != null) {
                remoteVideo.getScreenShare().removeSink(remoteRenderer);
            }
        }
    }

    /**
     * Every callback wraps its work in runOnUiThread before touching views or state that the UI
     * thread also uses.
     */
    private ConferenceEventListener createConferenceListener() {
        return new ConferenceEventListener() {
            @Override
            public void onError(ErrorEvent errorEvent) {
                getActivity().runOnUiThread(() -> SnackbarHelper.showError(
                        rootView.findViewById(R.id.conference_status), "Conference error."));
            }

            @Override
            public void onJoined(JoinedEvent joinedEvent) {
                getActivity().runOnUiThread(() -> {
                    ServiceLauncher.startConferenceService(context, ConferenceAction.JOINED_CONFERENCE,
                            conference.id(), token);
                    updateLayout();
                    // The timer starts from zero at the moment the join is confirmed.
                    startTimer(0L);
                    refreshUsers();
                    if (conference.hasCameraVideo()) {
                        // With no local camera the overlay stays up after joining.
                        scheduleHideOverlay();
                    }
                });
            }

            @Override
            public void onLeft(LeftEvent leftEvent) {
                getActivity().runOnUiThread(() -> {
                    // An error code named NO_ERROR is a normal leave and ends with a message; any
                    // other name goes through showError, which also ends the screen.
                    if (leftEvent.getErrorCode().getName().equals("NO_ERROR")) {
                        SnackbarHelper.showInfo(statusText, "Left conference");
                        finishWithMessage(getString(R.string.hangup_reason, "Left conference"));
                    } else {
                        showError(leftEvent.getErrorCode().getName());
                    }
                    // The leave button is disabled and the timer stopped in both branches.
                    leaveButton.setEnabled(false);
                    durationTimer.stop();
                });
            }

            @Override
            public void onLocalCameraVideoAdded(LocalVideoAddedEvent localVideoAddedEvent) {
                getActivity().runOnUiThread(() -> {
                    RTCVideoTrack localTrack = localVideoAddedEvent.getLocalRTCVideoTrack();
                    if (localTrack != null) {
                        localTrack.addSink(localCameraRenderer);
                    }
                    updateLayout();
                    scheduleHideOverlay();
                });
            }

            @Override
            public void onLocalCameraVideoRemoved() {
                getActivity().runOnUiThread(() -> {
                    updateLayout();
                    scheduleHideOverlay();
                });
            }

            @Override
            public void onLocalScreenShareAdded(LocalVideoAddedEvent localVideoAddedEvent) {
                getActivity().runOnUiThread(() -> {
                    RTCVideoTrack localTrack = localVideoAddedEvent.getLocalRTCVideoTrack();
                    if (localTrack != null) {
                        localTrack.addSink(localScreenShareRenderer);
                    }
                    updateLayout();
                    // Same 3-second forced hide as scheduleHideOverlay, written out inline.
                    scheduler.schedule(() -> getActivity().runOnUiThread(() -> toggleOverlayVisibility(true)),
                            3L, TimeUnit.SECONDS);
                });
            }

            @Override
            public void onLocalScreenShareRemoved() {
                getActivity().runOnUiThread(() -> {
                    updateLayout();
                    scheduler.schedule(() -> getActivity().runOnUiThread(() -> toggleOverlayVisibility(true)),
                            3L, TimeUnit.SECONDS);
                });
            }

            @Override
            public void onUserCameraVideoAdded(UserCameraVideoAddedEvent userCameraVideoAddedEvent) {
                // Camera and screen-share additions both go through showRemoteVideo, so the most
                // recently added remote track takes over the remote renderer.
                getActivity().runOnUiThread(() -> showRemoteVideo(userCameraVideoAddedEvent.getVideoTrack(),
                        userCameraVideoAddedEvent.getConferenceUser()));
            }

            @Override
            public void onUserCameraVideoRemoved(UserCameraVideoRemovedEvent userCameraVideoRemovedEvent) {
                getActivity().runOnUiThread(() -> refreshRemoteVideos());
            }

            @Override
            public void onUserJoined(UserJoinedEvent userJoinedEvent) {
                getActivity().runOnUiThread(() -> {
                    ServiceLauncher.startConference(context, ConferenceAction.USER_JOINED_CONFERENCE);
                    ConferenceUser user = userJoinedEvent.getUser();
                    // Appended without a rebuild, so the chip is added even for the user shown in
                    // the remote video; the next refreshUsers replaces the whole list.
                    users.add(user);
                    numberOfUsersText.setText(getString(R.string.number_of_users, users.size()));
                    addUserButton(user);
                });
            }

            @Override
            public void onUserLeft(UserLeftEvent userLeftEvent) {
                getActivity().runOnUiThread(() -> {
                    ServiceLauncher.startConference(context, ConferenceAction.USER_LEFT_CONFERENCE);
                    // Rebuilt from the SDK's user list rather than by removing one entry.
                    refreshUsers();
                });
            }

            @Override
            public void onUserMuted(UserMutedEvent userMutedEvent) {
                getActivity().runOnUiThread(() -> refreshUsers());
            }

            @Override
            public void onUserScreenShareAdded(UserScreenShareAddedEvent userScreenShareAddedEvent) {
                getActivity().runOnUiThread(() -> showRemoteVideo(userScreenShareAddedEvent.getVideoTrack(),
                        userScreenShareAddedEvent.getConferenceUser()));
            }

            @Override
            public void onUserScreenShareRemoved(UserScreenShareRemovedEvent userScreenShareRemovedEvent) {
                getActivity().runOnUiThread(() -> refreshRemoteVideos());
            }

            @Override
            public void onUserUnmuted(UserUnmutedEvent userUnmutedEvent) {
                getActivity().runOnUiThread(() -> refreshUsers());
            }
        };
    }

    /**
     * Views are bound before the pending join because joinConference's error path uses closeButton
     * and leaveButton. joinPending is cleared before the join runs, so re-entry never retries,
     * even after a failure.
     */
    private void onDefaultSceneEnter() {
        bindStatusViews();
        bindActiveViews();
        bindButtons();
        if (joinPending) {
            joinPending = false;
            if (!joinResult.get()) {
                return;
            }
        }

        if (!ensureActiveConference()) {
            showError(ERROR_NO_ACTIVE_CONFERENCE);
            return;
        }

        showActiveConference();
        releaseRenderers();
        // The renderers are reset after showActiveConference has attached the tracks to them.
        initRenderers();
    }

    private void onDefaultSceneExit() {
        releaseRenderers();
    }

    /**
     * Same as the default entry without the user section, the status text and the pending join.
     */
    private void onFullScreenSceneEnter() {
        bindFullScreenHeader();
        bindActiveViews();
        bindButtons();
        if (!ensureActiveConference()) {
            showError(ERROR_NO_ACTIVE_CONFERENCE);
            return;
        }
        showFullScreenConference();
        releaseRenderers();
        initRenderers();
    }

    private void showFullScreenConference() {
        showControls();
        updateJoinedState();
    }

    private void onFullScreenSceneExit() {
        releaseRenderers();
    }

    private void showActiveConference() {
        showControls();
        showUsersSection();
        showStatus(conference);
        // The users layout passes touches through, and the surrounding scroll view handles taps
        // via createTapListener.
        usersLayout.setOnTouchListener((v, event) -> false);
        rootView.findViewById(R.id.conference_users_scroll_view).setOnTouchListener(createTapListener());
        updateJoinedState();
    }

    /**
     * The status text is hidden once the conference is joined; before that it shows the status
     * resource from CallStatusText.
     */
    private void showStatus(Conference conference) {
        statusText.setText(CallStatusText.getConferenceStatusRes(conference));
        if (ConferenceStatus.JOINED.equals(conference.status())) {
            statusText.setVisibility(View.GONE);
        }
    }

    private void initRenderers() {
        initLocalCameraRenderer();
        initLocalScreenRenderer();
        initRemoteRenderer();
    }

    /**
     * The local camera preview is mirrored, and its media-overlay Z order draws it above the
     * remote renderer's surface.
     */
    private void initLocalCameraRenderer() {
        localCameraRenderer.init();
        localCameraRenderer.setMirror(true);
        localCameraRenderer.setZOrderMediaOverlay(true);
    }

    private void initLocalScreenRenderer() {
        localScreenShareRenderer.init();
        // A screen share is not mirrored, so its text reads the right way round.
        localScreenShareRenderer.setMirror(false);
        localScreenShareRenderer.setZOrderMediaOverlay(true);
    }

    /**
     * Aspect-fit scaling keeps the whole remote frame visible and letterboxes it when needed.
     */
    private void initRemoteRenderer() {
        remoteRenderer.init();
        remoteRenderer.setEnableHardwareScaler(true);
        remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    /**
     * Rebuilds all chips from the SDK's list, but the count includes the user shown in the remote
     * video, who gets no chip.
     */
    private void refreshUsers() {
        users = conference.users();
        usersLayout.removeAllViews();
        numberOfUsersText.setText(getString(R.string.number_of_users, users.size()));
        for (ConferenceUser user : users) {
            // The user shown in the remote video gets the mic icon instead of a list entry
            if (user.getIdentity().equals(remoteVideoIdentity)) {
                // A muted remote-video user gets a visible mic-off icon; an unmuted one has the
                // icon hidden.
                if (user.isMuted()) {
                    userMicIcon.setVisibility(View.VISIBLE);
                    userMicIcon.setImageResource(R.drawable.mic_off_icon);
                    continue;
                }
                userMicIcon.setVisibility(View.GONE);
                continue;
            }
            addUserButton(user);
        }
    }

    /**
     * Builds a disabled, non-clickable button used only as a label: height 90 px and margins and
     * padding in raw pixels, with a mic-off icon on the right for muted users.
     */
    private void addUserButton(ConferenceUser user) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 90);
        params.setMargins(0, 0, 10, 10);
        Button userButton = new Button(getActivity().getApplicationContext());
        userButton.setOnTouchListener((v, event) -> false);
        userButton.setAllCaps(false);
        userButton.setTextColor(getResources().getColor(R.color.colorOnPrimary));
        userButton.setEnabled(false);
        userButton.setClickable(false);
        userButton.setFocusable(false);
        if (user.isMuted()) {
            userButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mic_off_icon, 0);
        }
        userButton.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(),
                R.drawable.conference_user_shape));
        userButton.setCompoundDrawablePadding(10);
        userButton.setPadding(20, 0, 25, 0);
        userButton.setLayoutParams(params);
        userButton.setText(user.getIdentity());
        usersLayout.addView(userButton);
    }

    /**
     * On a joined conference the timer resumes from the join time, then tracks, layout and users
     * are set up; any other status resets the screen to its waiting state.
     */
    private void updateJoinedState() {
        if (conference.status().equals(ConferenceStatus.JOINED)) {
            // Elapsed time is truncated to whole seconds: joined 75.6 s ago gives 75 s, and 75000
            // ms makes the timer show 01:15.
            startTimer(elapsedSecondsSince(new Date()) * 1000);
            attachTracks();
            updateLayout();
            refreshUsers();
        } else {
            resetUi();
        }
    }

    /**
     * The difference from the conference's join time is truncated toward zero by TimeUnit.
     */
    private int elapsedSecondsSince(Date date) {
        return (int) TimeUnit.MILLISECONDS.toSeconds(date.getTime() - conference.joinTime().getTime());
    }

    private void onToggleVideoClicked(FloatingActionButton toggleVideoBtn, View view) {
        // Flips the camera from the conference's current state; the icon shows the new state.
        boolean cameraVideo = !conference.hasCameraVideo();
        conference.cameraVideo(cameraVideo);
        toggleVideoBtn.setImageDrawable(ContextCompat.getDrawable(ContextUtils.getApplicationContext(),
                cameraVideo ? R.drawable.video_camera : R.drawable.video_camera_off));
    }

    /**
     * Starting a share needs capture permission from the host, whose result comes back through
     * handleScreenShareResult; stopping takes effect at once.
     */
    private void onToggleScreenShareClicked(FloatingActionButton toggleScreenShareBtn, View view) {
        if (!conference.hasScreenShare()) {
            controller.onScreenShareRequested(SCREEN_SHARE_REQUEST_CODE);
        } else {
            conference.stopScreenShare();
            toggleScreenShareBtn.setImageDrawable(ContextCompat.getDrawable(ContextUtils.getApplicationContext(),
                    R.drawable.stop_screen_share_icon));
        }
    }

    /**
     * Called by the host with its activity result. Other request codes and any result other than
     * RESULT_OK are ignored, so a declined permission leaves the button unchanged.
     */
    public void handleScreenShareResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SCREEN_SHARE_REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            ScreenCapturer screenCapturer = new ScreenCapturer(resultCode, data);
            conference.startScreenShare(screenCapturer);
            ((FloatingActionButton) rootView.findViewById(R.id.toggle_screen_share_btn))
                    .setImageDrawable(ContextCompat.getDrawable(ContextUtils.getApplicationContext(),
                            R.drawable.screen_share_icon));
        }
    }

    /**
     * Icons are taken from the conference's current state, and the listeners are registered again
     * each time because the buttons are recreated with each scene.
     */
    private void updateButtons() {
        FloatingActionButton muteBtn = rootView.findViewById(R.id.mute_btn);
        FloatingActionButton speakerphoneBtn = rootView.findViewById(R.id.speakerphone_btn);
        ImageButton flipCameraBtn = rootView.findViewById(R.id.flip_camera_btn);
        FloatingActionButton toggleVideoBtn = rootView.findViewById(R.id.toggle_video_btn);
        FloatingActionButton toggleScreenShareBtn = rootView.findViewById(R.id.toggle_screen_share_btn);
        boolean muted = conference.muted();
        muteBtn.setImageDrawable(ContextCompat.getDrawable(ContextUtils.getApplicationContext(),
                muted ? R.drawable.mic_off_icon : R.drawable.mic_icon));
        boolean speakerphone = conference.speakerphone();
        speakerphoneBtn.setImageDrawable(ContextCompat.getDrawable(ContextUtils.getApplicationContext(),
                speakerphone ? R.drawable.speakerphone_on_icon : R.drawable.speakerphone_off_icon));
        boolean hasCameraVideo = conference.hasCameraVideo();
        toggleVideoBtn.setImageDrawable(ContextCompat.getDrawable(ContextUtils.getApplicationContext(),
                hasCameraVideo ? R.drawable.video_camera : R.drawable.video_camera_off));
        boolean hasScreenShare = conference.hasScreenShare();
        toggleScreenShareBtn.setImageDrawable(ContextCompat.getDrawable(ContextUtils.getApplicationContext(),
                hasScreenShare ? R.drawable.screen_share_icon : R.drawable.stop_screen_share_icon));
        muteBtn.setOnClickListener(v -> onMuteClicked(muteBtn, v));
        speakerphoneBtn.setOnClickListener(v -> onSpeakerphoneClicked(speakerphoneBtn, v));
        flipCameraBtn.setOnClickListener(v -> onFlipCameraClicked(v));
        toggleVideoBtn.setOnClickListener(v -> onToggleVideoClicked(toggleVideoBtn, v));
        toggleScreenShareBtn.setOnClickListener(v -> onToggleScreenShareClicked(toggleScreenShareBtn, v));
    }

    private void onLeaveClicked(View leaveButton) {
        // The UI reacts only when the SDK reports the leave through onLeft.
        conference.leave();
    }

    /**
     * The screen is reset and the message shown first; the controller's onDismiss then runs 2
     * seconds later on the scheduler thread, not the UI thread.
     */
    private void finishWithMessage(final String message) {
        resetUi();
        users.clear();
        statusText.setText(message);
        ServiceLauncher.startConference(context, ConferenceAction.LEFT_CONFERENCE);
        scheduler.schedule(controller::onDismiss, 2L, TimeUnit.SECONDS);
    }

    private void startTimer(long elapsedTime) {
        // The chronometer counts from a base on the elapsedRealtime clock, so subtracting 75000 ms
        // makes it start at 01:15.
        durationTimer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
        durationTimer.start();
    }

    private void hideOverlay() {
        toggleOverlayVisibility(true);
    }

    /**
     * Leaving full screen first restores the default scene, whose status views are needed below.
     * The title is the conference id when there is a conference, or defaultTitle otherwise.
     */
    private void resetUi() {
        if (fullScreen) {
            exitFullScreen();
            bindStatusViews();
            bindActiveViews();
        }
        if (conference != null) {
            conferenceIdText.setText(conference.id());
        } else {
            conferenceIdText.setText(defaultTitle);
        }
        usersLayout.setVisibility(View.INVISIBLE);
        numberOfUsersText.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        durationTimer.setVisibility(View.GONE);
        localCameraRenderer.setVisibility(View.INVISIBLE);
        localScreenShareRenderer.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.active_conference_remote_video_content).setVisibility(View.GONE);
        remoteRenderer.setVisibility(View.GONE);
        showControls();
        hideControlButtons();
    }

    /**
     * The actions bar stays visible while each button in it is made invisible, keeping the bar's
     * layout space.
     */
    private void hideControlButtons() {
        rootView.findViewById(R.id.conference_actions_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.mute_btn).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.speakerphone_btn).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.flip_camera_btn).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toggle_video_btn).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.toggle_screen_share_btn).setVisibility(View.INVISIBLE);
    }

    /**
     * Each error shows a snackbar and also ends the screen through finishWithMessage, so the
     * fragment is dismissed 2 seconds later.
     */
    private void showError(String error) {
        String errorWithDetails = context.getString(R.string.error_reason, error);
        SnackbarHelper.showError(statusText, errorWithDetails);
        finishWithMessage(errorWithDetails);
    }
}

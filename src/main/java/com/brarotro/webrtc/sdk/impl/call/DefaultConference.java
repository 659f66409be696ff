/*
 * Runs one conference's media over three WebRTC peer connections: an audio leg, a publisher that
 * sends local camera and screen-share video, and a subscriber that receives remote video.
 * Signalling replies and peer-connection callbacks both arrive as EventBus events, and outbound
 * messages go through the gateway. A ConferenceJoinedEvent starts the audio offer, its local
 * description becomes the join message, the ConferenceUsersEvent answer is applied, and audio ICE
 * connection marks the conference JOINED. Every exit path posts a ConferenceErrorEvent, whose
 * handler logs stats, tears down all connections, releases the Wi-Fi lock and unregisters from the
 * bus.
 */
package com.brarotro.webrtc.sdk.impl.call;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;

import common.core.util.logging.api.Logger;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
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
import com.brarotro.webrtc.sdk.api.event.conference.UserCameraVideoAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserCameraVideoRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserJoinedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserLeftEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserMutedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserScreenShareAddedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserScreenShareRemovedEvent;
import com.brarotro.webrtc.sdk.api.event.conference.UserUnmutedEvent;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.impl.b.MapUtils;
import com.brarotro.webrtc.sdk.impl.b.TaskExecutor;
import com.brarotro.webrtc.sdk.impl.call.audio.AudioController;
import com.brarotro.webrtc.sdk.impl.call.observer.LocalOfferObserver;
import com.brarotro.webrtc.sdk.impl.call.observer.LoggingSdpObserver;
import com.brarotro.webrtc.sdk.impl.call.observer.NotifyCallObserver;
import com.brarotro.webrtc.sdk.impl.call.observer.RemoteTrackObserver;
import com.brarotro.webrtc.sdk.impl.call.observer.SendOfferObserver;
import com.brarotro.webrtc.sdk.impl.call.observer.SendSdpObserver;
import com.brarotro.webrtc.sdk.impl.call.diagnostics.CallStatsCollector;
import com.brarotro.webrtc.sdk.impl.call.diagnostics.LogUploader;
import com.brarotro.webrtc.sdk.impl.call.diagnostics.entry.LogEntry;
import com.brarotro.webrtc.sdk.impl.call.media.PeerConnectionFactories;
import com.brarotro.webrtc.sdk.impl.call.wifilock.WifiLockController;
import com.brarotro.webrtc.sdk.impl.event.EventFactory;
import com.brarotro.webrtc.sdk.impl.event.RTCDisconnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCIceCandidateEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCIceConnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCIceFailedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCLocalDescriptionEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceAliasEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceIdEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceJoinedEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceLeftEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceStoppedEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceTagEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceUserEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceUsersEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ErrorCodeEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.PublishVideoConferenceErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.RemoteStreamsChangedEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.RemoteStreamsEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.SessionDescriptionEvent;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;
import com.brarotro.webrtc.sdk.impl.gateway.message.GatewayMessages;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpTransceiver;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Implements Conference. Once cleanup has run, the instance no longer receives bus events and
 * status() reports LEFT.
 */
public class DefaultConference implements Conference {

    private static final Logger LOGGER = Logger.getLogger(DefaultConference.class.getName());

    /**
     * Thread name given to the SurfaceTextureHelper created for each camera capture start.
     */
    private static final String VIDEO_CAPTURE_THREAD = "VideoCaptureThread";
    /**
     * Thread name given to the SurfaceTextureHelper created for each screen-share capture start.
     */
    private static final String SCREENSHARE_CAPTURE_THREAD = "ScreenShareCaptureThread";

    /**
     * Collects per-sample and total media stats as LogEntry records; they are flushed during
     * cleanup.
     */
    private final LogUploader logUploader;

    /**
     * Signalling channel; the join, leave, mute, invite and ICE messages all go through
     * sendMessage.
     */
    protected Gateway gateway;
    /**
     * Carries both inbound signalling events and events posted by this class and its
     * peer-connection observers. This instance is registered in the constructor and unregistered
     * in cleanup.
     */
    protected final EventBus eventBus;

    /**
     * May be null; every listener callback in this class is guarded by a null check.
     */
    protected ConferenceEventListener conferenceEventListener;

    /**
     * Audio leg. Its ICE connection is what moves the status to JOINED, and it is the only
     * connection the stats collector samples.
     */
    protected PeerConnection audioPeerConnection;
    /**
     * The enabled flag of this track is the mute state: mute() writes it and muted() reads it.
     */
    protected AudioTrack localAudioTrack;

    /**
     * Created lazily by the first camera or screen-share enable, and closed and nulled by
     * videoPublisherCleanup.
     */
    protected PeerConnection videoPublisherPeerConnection;
    /**
     * Created afresh for each RemoteStreamsEvent and closed by videoSubscriberCleanup.
     */
    protected PeerConnection videoSubscriberPeerConnection;

    /**
     * Kept after the first add so later enables reuse it through setTrack. A non-null sender track
     * on it is what counts as publishing camera video.
     */
    protected RtpTransceiver cameraVideoRtpTransceiver;
    /**
     * Screen-share counterpart of cameraVideoRtpTransceiver; its sender track decides
     * hasScreenShare.
     */
    protected RtpTransceiver screenShareRtpTransceiver;

    protected VideoSource localCameraSource;
    protected VideoCapturer localCameraCapturer;
    /**
     * Orientation of the running camera capturer, set by createCameraCapturer or by
     * cameraOrientation(...).
     */
    protected VideoOptions.CameraOrientation localCameraOrientation;

    protected VideoSource localScreenShareSource;
    protected ScreenCapturerAndroid localScreenShareCapturer;
    /**
     * Recreated on each capture start and disposed in stopCameraCapture.
     */
    private SurfaceTextureHelper cameraTextureHelper;
    private SurfaceTextureHelper screenShareTextureHelper;

    /**
     * Keyed by user identity. Each entry holds that user's camera and screen-share tracks and is
     * removed once both are null.
     */
    protected Map<String, RemoteVideo> remoteVideos;

    /**
     * Keyed by transceiver mid. Replaced as a whole by each subscribe or update event, and read
     * when subscriber transceivers arrive.
     */
    protected Map<String, RemoteStream> remoteStreams;

    protected CallDuration conferenceDuration;
    protected CallStatsCollector callStatsCollector;

    /**
     * Identifies this client's leg in gateway messages, separately from conferenceId. It is a
     * random UUID unless a caller passes one in.
     */
    protected String callId;
    private final Context context;
    private final String conferenceId;

    private final PeerConnectionFactory peerConnectionFactory;
    private final WifiLockController wifiLockController;

    /**
     * Moves INITIALIZING, then JOINING when the local description is sent, JOINED on audio ICE
     * connection, LEAVING in leave(), and LEFT in cleanup.
     */
    private ConferenceStatus conferenceStatus;

    private final ConferenceOptions conferenceOptions;

    private final ConferenceUser currentUser;
    /**
     * Keyed by identity. The current user is added on join, so users() includes it.
     */
    private final Map<String, ConferenceUser> users;
    private final AudioController audioController;

    /**
     * Delegates with a freshly generated random callId.
     */
    public DefaultConference(Gateway gateway, EventBus eventBus,
                             ConferenceRequest data, ConferenceOptions options, ConferenceUser user) {
        this(gateway, eventBus, data, UUID.randomUUID().toString(), options, user);
    }

    /**
     * Creates the factory, the audio controller and the Wi-Fi lock controller, but no peer
     * connection. Media starts only when a ConferenceJoinedEvent arrives. Registering on the bus
     * is the last step, so no handler runs against fields that are not yet set.
     */
    public DefaultConference(Gateway gateway, EventBus eventBus,
                             ConferenceRequest data, String callId, ConferenceOptions options, ConferenceUser user) {
        this.gateway = gateway;
        this.eventBus = eventBus;
        this.currentUser = user;
        this.conferenceId = data.getConferenceId();
        this.callId = callId;
        this.users = new HashMap<>();
        this.remoteVideos = new HashMap<>();
        this.remoteStreams = new HashMap<>();
        this.conferenceEventListener = data.getConferenceEventListener();

        this.conferenceStatus = ConferenceStatus.INITIALIZING;
        this.conferenceOptions = options;
        this.context = data.getContext();

        this.peerConnectionFactory = PeerConnectionFactories.createPeerConnectionFactory(context);
        this.audioController = PeerConnectionFactories.createAudioController(context);
        this.wifiLockController = PeerConnectionFactories.createWifiLockController(context, audioController);

        this.conferenceDuration = new CallDuration();

        this.logUploader = new LogUploader(data.getToken(), this.gateway.getConfig());

        // Held for the whole conference; only cleanup releases it.
        this.wifiLockController.acquire();

        eventBus.register(this);
    }

    @Override
    public VideoOptions.CameraOrientation cameraOrientation() {
        return localCameraOrientation;
    }

    /**
     * No-op when the orientation is unchanged, so capture is not restarted needlessly, and while
     * no camera video is sent. The new orientation is recorded only after the capturer has been
     * recreated and started.
     */
    @Override
    public void cameraOrientation(VideoOptions.CameraOrientation cameraOrientation) {
        if (cameraOrientation == localCameraOrientation || getCameraTrack() == null) {
            return;
        }
        stopCameraCapture();
        // Stopping disposed the source, so the new capturer gets a new source and track, which
        // replace the old ones on the camera transceiver.
        localCameraSource = peerConnectionFactory.createVideoSource(false);
        localCameraCapturer = createVideoCapturer(cameraOrientation);
        initializeCameraCapturer();
        MediaStreamTrack cameraTrack = createCameraVideoTrack();
        setLocalCameraVideoTrack(cameraTrack);
        if (conferenceEventListener != null) {
            conferenceEventListener.onLocalCameraVideoAdded(EventFactory.localVideoAdded((VideoTrack) cameraTrack));
        }
        localCameraOrientation = cameraOrientation;
    }

    @Override
    public void cameraVideo(boolean enable) {
        // Before JOINED, hasCameraVideo reports the video option. With video requested,
        // cameraVideo(true) before joining therefore returns here, and the camera is started later
        // by the ConferenceStoppedEvent handler.
        if (enable == hasCameraVideo()) {
            return;
        }
        if (enable) {
            enableCameraVideo();
        } else {
            disableCameraVideo();
        }
    }

    /**
     * Uses the gateway's ICE servers, IPv6 disabled, a single gathering pass and Unified Plan. The
     * two video connections use the same settings and differ only in their observer.
     */
    protected void createAudioPeerConnection() {
        LOGGER.info("Creating audio peer connection...");
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(gateway.getConfig().getIceServers());
        configuration.disableIpv6 = true;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        PeerConnection.Observer audioPeerConnectionObserver = peerConnectionAudioObserver();
        audioPeerConnection = peerConnectionFactory.createPeerConnection(configuration, audioPeerConnectionObserver);
    }

    /**
     * The track is stored in localAudioTrack as well as returned, so mute() and muted() can reach
     * it.
     */
    protected AudioTrack createLocalAudioTrack() {
        MediaConstraints audioConstraints = PeerConnectionFactories.createAudioConstraints();
        AudioSource audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        localAudioTrack = peerConnectionFactory.createAudioTrack("101", audioSource);
        return localAudioTrack;
    }

    /**
     * Samples only the audio connection; finalizeConference later reads its samples and asks it to
     * finish.
     */
    protected void createPeerConnectionMonitor() {
        callStatsCollector = new CallStatsCollector(id(), false, audioPeerConnection, eventBus);
    }

    /**
     * Its observer only forwards ICE candidates, tagged "publisher".
     */
    protected void createVideoPublisherPeerConnection() {
        LOGGER.info("Creating video publisher peer connection...");
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(gateway.getConfig().getIceServers());
        configuration.disableIpv6 = true;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        PeerConnection.Observer publisherObserver = publisherPeerConnectionVideoObserver();
        videoPublisherPeerConnection = peerConnectionFactory.createPeerConnection(configuration, publisherObserver);
    }

    /**
     * Its observer also passes each new remote transceiver to handleSubscriberTransceiver.
     */
    protected void createVideoSubscriberPeerConnection() {
        LOGGER.info("Creating video subscriber peer connection...");
        PeerConnection.RTCConfiguration configuration = new PeerConnection.RTCConfiguration(gateway.getConfig().getIceServers());
        configuration.disableIpv6 = true;
        configuration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        PeerConnection.Observer subscriberObserver = subscriberPeerConnectionVideoObserver();
        videoSubscriberPeerConnection = peerConnectionFactory.createPeerConnection(configuration, subscriberObserver);
    }

    /**
     * Callback from CallStatsCollector.finish. Cleanup must follow the entry so the flush in cleanup
     * includes it.
     */
    private void logTotalMediaStats(CallStats callStats) {
        logUploader.addEntry(new LogEntry(callStats.getTimestamp(), "call-total-media-stats", conferenceId, MapUtils.singletonMap("stats", callStats)));
        cleanup();
    }

    /**
     * The track is enabled only if audio was requested. It is still added, so a muted join still
     * negotiates audio. Any exception posts EC_WEBRTC_ERROR, which this instance's own handler
     * turns into teardown and onLeft.
     */
    private void connectAudio() {
        try {
            createAudioPeerConnection();
            AudioTrack audioTrack = createLocalAudioTrack();
            localAudioTrack.setEnabled(conferenceOptions.isAudio());
            audioPeerConnection.addTrack(audioTrack);
            createOffer(audioPeerConnection);
        } catch (Exception error) {
            LOGGER.error(String.format("Joining conference failed with error: %s", error.getMessage()));
            eventBus.post(new ConferenceErrorEvent(ErrorCode.EC_WEBRTC_ERROR));
        }
    }

    /**
     * Reached either directly from finalizeConference or from the stats callback in
     * logTotalMediaStats. Video teardown runs first; the log flush and the audio close run through
     * TaskExecutor.runSequentially; unregistering comes last.
     */
    private void cleanup() {
        conferenceDuration.setCallEnded();
        // Set before teardown so that a later ConferenceErrorEvent, such as the one leave() posts,
        // is ignored by onRTCLeftConferenceEvent.
        conferenceStatus = ConferenceStatus.LEFT;
        users.clear();
        remoteVideos.clear();
        remoteStreams.clear();

        videoPublisherCleanup();
        videoSubscriberCleanup();

        if (logUploader != null) {
            TaskExecutor.runSequentially(logUploader::flush);
        }

        if (audioPeerConnection != null) {
            TaskExecutor.runSequentially(audioPeerConnection::close);
        }

        wifiLockController.release();

        eventBus.unregister(this);
    }

    /**
     * True only in JOINING or JOINED, so leave() does nothing before the join message is sent and
     * after leaving has begun.
     */
    private Boolean conferenceActive() {
        return conferenceStatus.equals(ConferenceStatus.JOINING) || conferenceStatus.equals(ConferenceStatus.JOINED);
    }

    /**
     * Sets localCameraOrientation as a side effect. If options, video options or orientation is
     * null at any level, it uses the default orientation, which may fail over to the other camera.
     */
    private VideoCapturer createCameraCapturer() {
        if (options() == null || options().getVideoOptions() == null || options().getVideoOptions().getCameraOrientation() == null) {
            localCameraOrientation = RTCCallProperties.DEFAULT_VIDEO_CAMERA_ORIENTATION;
            return createDefaultVideoCapturer();
        } else {
            localCameraOrientation = options().getVideoOptions().getCameraOrientation();
            return createVideoCapturer(localCameraOrientation);
        }
    }

    private MediaStreamTrack createCameraVideoTrack() {
        // Track id "100" on the current camera source; the track is enabled before it is attached
        // to the transceiver.
        MediaStreamTrack cameraVideoTrack = peerConnectionFactory.createVideoTrack("100", localCameraSource);
        cameraVideoTrack.setEnabled(true);
        return cameraVideoTrack;
    }

    private VideoCapturer createDefaultVideoCapturer() {
        boolean isDefaultCameraFront = VideoOptions.CameraOrientation.FRONT.equals(RTCCallProperties.DEFAULT_VIDEO_CAMERA_ORIENTATION);
        // Example: the default is FRONT and the device has only a back camera. The first call
        // returns null and the second, with false, returns the back camera. If no camera of either
        // facing exists, the result is null.
        VideoCapturer videoCapturer = createVideoCapturer(isDefaultCameraFront);
        if (videoCapturer != null) {
            //Allow failover to another available camera device if chosen one doesn't exist
            return videoCapturer;
        }
        return createVideoCapturer(!isDefaultCameraFront);
    }

    /**
     * The offer is handed to LocalOfferObserver with the bus and an empty constraint set.
     */
    private void createOffer(PeerConnection peerConnection) {
        peerConnection.createOffer(
                new LocalOfferObserver(eventBus, peerConnection),
                new MediaConstraints()
        );
    }

    private ScreenCapturerAndroid createScreenShareCapturer(ScreenCapturer screenCapturer) {
        // onStop runs when screen-capture permission is revoked. stopScreenShare unpublishes
        // through disableScreenShare, and does nothing if sharing has already stopped.
        return new ScreenCapturerAndroid(screenCapturer.getScreenCaptureIntentData(), new MediaProjection.Callback() {
            @Override
            public void onStop() {
                LOGGER.info("User revoked permission to capture the screen.");
                stopScreenShare();
            }
        });
    }

    private MediaStreamTrack createScreenShareTrack() {
        // Track id "101" on the screencast source.
        MediaStreamTrack screenShareTrack = peerConnectionFactory.createVideoTrack("101", localScreenShareSource);
        screenShareTrack.setEnabled(true);
        return screenShareTrack;
    }

    private VideoCapturer createVideoCapturer(VideoOptions.CameraOrientation cameraOrientation) {
        boolean isFront = VideoOptions.CameraOrientation.FRONT.equals(cameraOrientation);
        return createVideoCapturer(isFront);
    }

    private VideoCapturer createVideoCapturer(boolean isFront) {
        // The true argument makes Camera1 capture into textures. The first device whose facing
        // matches is used; with no match the result is null.
        CameraEnumerator enumerator = new Camera1Enumerator(true);
        for (String deviceName : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(deviceName) == isFront) {
                return enumerator.createCapturer(deviceName, null);
            }
        }
        return null;
    }

    /**
     * Each change to local video renegotiates the publisher with a full offer. SendOfferObserver
     * receives both transceivers, either of which may be null.
     */
    private void createVideoPublisherOffer() {
        CallIdentifier callIdentifier = new CallIdentifier(callId, null);
        SendOfferObserver offerObserver = new SendOfferObserver(
                callIdentifier,
                conferenceId,
                cameraVideoRtpTransceiver,
                screenShareRtpTransceiver,
                videoPublisherPeerConnection,
                gateway,
                "offer"
        );

        videoPublisherPeerConnection.createOffer(offerObserver, new MediaConstraints());
    }

    /**
     * Used only when neither camera nor screen share remains; the offer goes to NotifyCallObserver
     * instead of SendOfferObserver.
     */
    private void createVideoUnpublishOffer() {
        CallIdentifier callIdentifier = new CallIdentifier(callId, null);
        NotifyCallObserver unpublishObserver =
                new NotifyCallObserver(callIdentifier, gateway);
        videoPublisherPeerConnection.createOffer(unpublishObserver, new MediaConstraints());
    }

    /**
     * Example: with screen share still active, removing the camera re-offers so the screen share
     * keeps publishing. With nothing left, an unpublish offer is sent.
     */
    private void disableCameraVideo() {
        removeCameraVideo();
        if (getScreenShareTrack() == null) {
            createVideoUnpublishOffer();
        } else {
            createVideoPublisherOffer();
        }
        if (conferenceEventListener != null) {
            conferenceEventListener.onLocalCameraVideoRemoved();
        }
    }

    /**
     * Mirror of disableCameraVideo: it unpublishes only when no camera track remains, and
     * otherwise re-offers.
     */
    private void disableScreenShare() {
        removeScreenShareVideo();
        if (getCameraTrack() == null) {
            createVideoUnpublishOffer();
        } else {
            createVideoPublisherOffer();
        }
        if (conferenceEventListener != null) {
            conferenceEventListener.onLocalScreenShareRemoved();
        }
    }

    /**
     * The source is created before the capturer is initialised because initialisation uses its
     * observer. The track is attached to the transceiver before the offer, so the offer includes
     * it.
     */
    private void enableCameraVideo() {
        if (videoPublisherPeerConnection == null) {
            createVideoPublisherPeerConnection();
        }
        localCameraSource = peerConnectionFactory.createVideoSource(false);
        localCameraCapturer = createCameraCapturer();
        initializeCameraCapturer();
        MediaStreamTrack cameraTrack = createCameraVideoTrack();
        setLocalCameraVideoTrack(cameraTrack);
        createVideoPublisherOffer();

        if (conferenceEventListener != null) {
            conferenceEventListener.onLocalCameraVideoAdded(EventFactory.localVideoAdded((VideoTrack) cameraTrack));
        }
    }

    private void enableScreenShare(ScreenCapturer screenCapturer) {
        if (videoPublisherPeerConnection == null) {
            createVideoPublisherPeerConnection();
        }
        // The true argument marks the source as screencast, unlike the camera source.
        localScreenShareSource = peerConnectionFactory.createVideoSource(true);
        localScreenShareCapturer = createScreenShareCapturer(screenCapturer);
        initializeScreenCapturer();

        MediaStreamTrack screenShareTrack = createScreenShareTrack();
        setLocalScreenShareTrack(screenShareTrack);
        createVideoPublisherOffer();

        if (conferenceEventListener != null) {
            conferenceEventListener.onLocalScreenShareAdded(EventFactory.localVideoAdded((VideoTrack) screenShareTrack));
        }
    }

    /**
     * The mid is looked up in the current remoteStreams, so that map must be replaced before the
     * subscriber's remote description is applied. Both subscribe handlers keep that order.
     */
    private void handleRemoteTransceiver(RtpTransceiver transceiver) {
        String mid = transceiver.getMid();
        MediaStreamTrack remoteTrack = transceiver.getReceiver().track();

        RTCVideoTrack rtcVideoTrack = new RTCVideoTrack((VideoTrack) remoteTrack);
        RemoteStream remoteStream = remoteStreams.get(mid);
        addRemoteVideo(rtcVideoTrack, remoteStream);
    }

    /**
     * The user comes from the stream, already resolved by fillUsersForRemoteStreams. Stream types
     * other than CAMERA and SCREENSHARE are ignored.
     */
    private void addRemoteVideo(RTCVideoTrack rtcVideoTrack, RemoteStream remoteStream) {
        ConferenceUser user = remoteStream.getUser();
        RemoteVideo remoteVideo = remoteVideos.get(user.getIdentity());
        if (isCameraVideo(remoteStream)) {
            addCameraVideo(rtcVideoTrack, user, remoteVideo);
        } else if (isScreenShare(remoteStream)) {
            addScreenShare(rtcVideoTrack, user, remoteVideo);
        }
    }

    /**
     * Either creates the user's entry with the camera slot only, or fills the camera slot of an
     * existing entry. The listener is notified in both cases.
     */
    private void addCameraVideo(RTCVideoTrack rtcVideoTrack, ConferenceUser user, RemoteVideo remoteVideo) {
        if (remoteVideo == null) {
            remoteVideos.put(user.getIdentity(), new RemoteVideo(rtcVideoTrack, null));
        } else {
            remoteVideo.setCamera(rtcVideoTrack);
        }
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserCameraVideoAdded(new UserCameraVideoAddedEvent(user, rtcVideoTrack));
        }
    }

    /**
     * Same as addCameraVideo but for the screen-share slot.
     */
    private void addScreenShare(RTCVideoTrack rtcVideoTrack, ConferenceUser user, RemoteVideo remoteVideo) {
        if (remoteVideo == null) {
            remoteVideos.put(user.getIdentity(), new RemoteVideo(null, rtcVideoTrack));
        } else {
            remoteVideo.setScreenShare(rtcVideoTrack);
        }
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserScreenShareAdded(new UserScreenShareAddedEvent(user, rtcVideoTrack));
        }
    }

    /**
     * Replaces each stream's user with the instance held in users, matched by identity, so both
     * share mute state. An identity not in users yields a null user.
     */
    private void fillUsersForRemoteStreams(Map<String, RemoteStream> streams) {
        for (RemoteStream remoteStream : streams.values()) {
            remoteStream.setUser(users.get(remoteStream.getUser().getIdentity()));
        }
    }

    /**
     * Without a collector, meaning audio ICE never connected, cleanup runs at once. Otherwise each
     * sample is logged, and cleanup waits until finish calls back logTotalMediaStats.
     */
    private void finalizeConference() {
        CallStatsCollector callStatsCollector = this.callStatsCollector;
        if (callStatsCollector != null) {
            for (CallStats callStats : callStatsCollector.getSamples()) {
                logUploader.addEntry(new LogEntry(callStats.getTimestamp(), "call-media-stats", conferenceId, MapUtils.singletonMap("stats", callStats)));
            }
            this.callStatsCollector.finish(this::logTotalMediaStats);
        } else {
            cleanup();
        }
    }

    /**
     * Null when no transceiver exists yet or when removeCameraVideo has detached the sender's
     * track. hasCameraVideo and cameraOrientation rely on this.
     */
    private MediaStreamTrack getCameraTrack() {
        if (cameraVideoRtpTransceiver != null && cameraVideoRtpTransceiver.getSender() != null) {
            return cameraVideoRtpTransceiver.getSender().track();
        }
        return null;
    }

    private MediaStreamTrack getScreenShareTrack() {
        if (screenShareRtpTransceiver != null && screenShareRtpTransceiver.getSender() != null) {
            return screenShareRtpTransceiver.getSender().track();
        }
        return null;
    }

    /**
     * Adds the first audio track of the given stream to the audio connection; a stream with no
     * audio tracks would throw here.
     */
    private void addRemoteAudioTrack(MediaStream mediaStream) {
        audioPeerConnection.addTrack(mediaStream.audioTracks.get(0));
    }

    /**
     * Each call creates a new SurfaceTextureHelper on the shared EGL context, disposed when capture
     * stops. localCameraCapturer and localCameraSource must both be set before this runs.
     */
    private void initializeCameraCapturer() {
        cameraTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURE_THREAD, PeerConnectionFactories.getEglContext());
        localCameraCapturer.initialize(cameraTextureHelper, context, localCameraSource.getCapturerObserver());
        localCameraCapturer.startCapture(RTCCallProperties.DEFAULT_VIDEO_WIDTH, RTCCallProperties.DEFAULT_VIDEO_HEIGHT, RTCCallProperties.DEFAULT_VIDEO_FRAMERATE);
    }

    private void initializeScreenCapturer() {
        screenShareTextureHelper = SurfaceTextureHelper.create(SCREENSHARE_CAPTURE_THREAD, PeerConnectionFactories.getEglContext());
        localScreenShareCapturer.initialize(screenShareTextureHelper, context, localScreenShareSource.getCapturerObserver());
        localScreenShareCapturer.startCapture(RTCCallProperties.DEFAULT_VIDEO_WIDTH, RTCCallProperties.DEFAULT_VIDEO_HEIGHT, RTCCallProperties.DEFAULT_VIDEO_FRAMERATE);
    }

    private boolean isCameraVideo(RemoteStream remoteStream) {
        return remoteStream.getType().equals(VideoType.CAMERA);
    }

    private boolean isScreenShare(RemoteStream remoteStream) {
        return remoteStream.getType().equals(VideoType.SCREENSHARE);
    }

    /**
     * False when options are null.
     */
    private boolean isVideoOptionEnabled() {
        return conferenceOptions != null
                && conferenceOptions.isVideo();
    }

    /**
     * Posted back onto the bus rather than sent directly. onRTCIceCandidateEvent forwards it with
     * the audio action and a null type.
     */
    private void sendAudioIceCandidate(IceCandidate candidate) {
        eventBus.post(new RTCIceCandidateEvent(candidate, "ice_candidate_conference", null));
    }

    private void joinConference() {
        TaskExecutor.runSequentially(this::connectAudio);
    }

    private void onAudioStreamAdded(MediaStream mediaStream) {
        TaskExecutor.runSequentially(() -> addRemoteAudioTrack(mediaStream));
    }

    private void sendPublisherIceCandidate(IceCandidate candidate) {
        eventBus.post(new RTCIceCandidateEvent(candidate, "ice_candidate_conference_video", "publisher"));
    }

    /**
     * The success callback does nothing; failure handling is left to LoggingSdpObserver.
     */
    private void setAudioRemoteDescription(SessionDescription sessionDescription) {
        audioPeerConnection.setRemoteDescription(
                new LoggingSdpObserver() {
                    @Override
                    public void onSetSuccess() {
                    }
                },
                sessionDescription);
    }

    /**
     * Routes candidates to sendAudioIceCandidate and remote streams to onAudioStreamAdded.
     */
    private PeerConnection.Observer peerConnectionAudioObserver() {
        return new RemoteTrackObserver(
                this::sendAudioIceCandidate,
                this::onAudioStreamAdded, eventBus);
    }

    private PeerConnection.Observer publisherPeerConnectionVideoObserver() {
        return new RemoteTrackObserver(
                this::sendPublisherIceCandidate, eventBus, true
        );
    }

    /**
     * Applies the answer to the publisher offer; like the audio case, success needs no further
     * step.
     */
    private void setPublisherRemoteDescription(SessionDescription sessionDescription) {
        videoPublisherPeerConnection.setRemoteDescription(
                new LoggingSdpObserver() {
                    @Override
                    public void onSetSuccess() {
                    }
                },
                sessionDescription);
    }

    /**
     * The transceiver is kept but set INACTIVE with its track detached, so the next offer stops
     * sending camera video and a later enable can reuse it. Capture is stopped through
     * TaskExecutor.
     */
    private void removeCameraVideo() {
        MediaStreamTrack cameraTrack = getCameraTrack();
        if (cameraVideoRtpTransceiver != null && cameraTrack != null) {
            cameraTrack.setEnabled(false);
            cameraVideoRtpTransceiver.getSender().setTrack(null, true);
            cameraVideoRtpTransceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.INACTIVE);
        }
        TaskExecutor.runSequentially(this::stopCameraCapture);
    }

    /**
     * Clears the camera slot and drops the entry if screen share is also gone. The listener is
     * notified even when the user had no entry.
     */
    private void removeCameraVideo(ConferenceUser user) {
        String identity = user.getIdentity();
        RemoteVideo remoteVideo = remoteVideos.get(identity);
        if (remoteVideo != null) {
            remoteVideo.setCamera(null);
            removeUserIfNeeded(remoteVideo, identity);
        }

        if (conferenceEventListener != null) {
            conferenceEventListener.onUserCameraVideoRemoved(new UserCameraVideoRemovedEvent(user));
        }
    }

    /**
     * Iterates the old map held in the field, so it must run before remoteStreams is replaced.
     * Example: old {0: camera of A, 1: screen of A} and new {0: camera of A} yields
     * removeScreenShare(A).
     */
    private void removeNonExistingStreams(Map<String, RemoteStream> conferenceRemoteStreams) {
        for (String mid : remoteStreams.keySet()) {
            if (!conferenceRemoteStreams.containsKey(mid)) {
                RemoteStream remoteStream = remoteStreams.get(mid);
                ConferenceUser user = remoteStream.getUser();
                if (isCameraVideo(remoteStream)) {
                    removeCameraVideo(user);
                } else if (isScreenShare(remoteStream)) {
                    removeScreenShare(user);
                }
            }
        }
    }

    private void removeScreenShare(ConferenceUser user) {
        String identity = user.getIdentity();
        RemoteVideo remoteVideo = remoteVideos.get(identity);
        if (remoteVideo != null) {
            remoteVideo.setScreenShare(null);
            removeUserIfNeeded(remoteVideo, identity);
        }

        if (conferenceEventListener != null) {
            conferenceEventListener.onUserScreenShareRemoved(new UserScreenShareRemovedEvent(user));
        }
    }

    /**
     * Same detach and INACTIVE sequence as removeCameraVideo, for the screen-share transceiver.
     */
    private void removeScreenShareVideo() {
        MediaStreamTrack screenShareTrack = getScreenShareTrack();
        if (screenShareRtpTransceiver != null && screenShareTrack != null) {
            screenShareTrack.setEnabled(false);
            screenShareRtpTransceiver.getSender().setTrack(null, true);
            screenShareRtpTransceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.INACTIVE);
        }
        TaskExecutor.runSequentially(this::stopScreenShareCapture);
    }

    /**
     * An entry stays while either slot still holds a track.
     */
    private void removeUserIfNeeded(RemoteVideo remoteVideo, String identity) {
        if (remoteVideo.getScreenShare() == null && remoteVideo.getCamera() == null) {
            remoteVideos.remove(identity);
        }
    }

    /**
     * The first enable adds a send-only transceiver. Later enables set the direction back to
     * SEND_ONLY, undoing INACTIVE, and then attach the new track.
     */
    private void setLocalCameraVideoTrack(MediaStreamTrack cameraTrack) {
        if (cameraVideoRtpTransceiver == null) {
            cameraVideoRtpTransceiver = videoPublisherPeerConnection.addTransceiver(
                    cameraTrack,
                    new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY));
        } else {
            cameraVideoRtpTransceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
            cameraVideoRtpTransceiver.getSender().setTrack(cameraTrack, true);
        }
    }

    /**
     * Same add-or-reuse rule as setLocalCameraVideoTrack, for the screen-share transceiver.
     */
    private void setLocalScreenShareTrack(MediaStreamTrack screenShareTrack) {
        if (screenShareRtpTransceiver == null) {
            screenShareRtpTransceiver = videoPublisherPeerConnection.addTransceiver(
                    screenShareTrack,
                    new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY));
        } else {
            screenShareRtpTransceiver.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY);
            screenShareRtpTransceiver.getSender().setTrack(screenShareTrack, true);
        }
    }

    private void setRemoteDescription(SessionDescription sessionDescription) {
        TaskExecutor.runSequentially(() -> setAudioRemoteDescription(sessionDescription));
    }

    private void setVideoPublisherRemoteDescription(SessionDescription sessionDescription) {
        TaskExecutor.runSequentially(() -> setPublisherRemoteDescription(sessionDescription));
    }

    /**
     * The answer itself is created in the success callback of setSubscriberRemoteDescription.
     */
    private void setVideoSubscriberRemoteDescriptionAndCreateAnswer(SessionDescription sessionDescription) {
        TaskExecutor.runSequentially(() -> setSubscriberRemoteDescription(sessionDescription));
    }

    /**
     * Stops capture before disposing the capturer, then disposes its texture helper and the
     * source. Errors are logged and swallowed so teardown can continue.
     */
    private void stopCameraCapture() {
        try {
            if (localCameraCapturer != null) {
                localCameraCapturer.stopCapture();
                localCameraCapturer.dispose();
                localCameraCapturer = null;
                cameraTextureHelper.dispose();
            }
            if (localCameraSource != null) {
                localCameraSource.dispose();
            }
        } catch (Exception error) {
            LOGGER.error(String.format("Error stopping VideoCapturer: %s", error.getMessage()));
        }
    }

    /**
     * Also nulls the source, so a later startScreenShare creates a new one in enableScreenShare.
     */
    private void stopScreenShareCapture() {
        try {
            if (localScreenShareCapturer != null) {
                localScreenShareCapturer.stopCapture();
                localScreenShareCapturer.dispose();
                localScreenShareCapturer = null;
                screenShareTextureHelper.dispose();
            }
            if (localScreenShareSource != null) {
                localScreenShareSource.dispose();
                localScreenShareSource = null;
            }
        } catch (Exception error) {
            LOGGER.error(String.format("Error stopping ScreenShareCapturer: %s", error.getMessage()));
        }
    }

    /**
     * The true flag is also passed to the publisher observer but not to the audio observer.
     */
    private PeerConnection.Observer subscriberPeerConnectionVideoObserver() {
        return new RemoteTrackObserver(
                this::sendSubscriberIceCandidate, this::handleSubscriberTransceiver,
                eventBus, true
        );
    }

    /**
     * The answer is created only after the remote offer has been set. SendSdpObserver with
     * "answer" returns it through the gateway.
     */
    private void setSubscriberRemoteDescription(SessionDescription sessionDescription) {
        videoSubscriberPeerConnection.setRemoteDescription(
                new LoggingSdpObserver() {
                    @Override
                    public void onSetSuccess() {
                        CallIdentifier callIdentifier = new CallIdentifier(callId, null);
                        SendSdpObserver answerObserver = new SendSdpObserver(
                                callIdentifier,
                                conferenceId,
                                videoSubscriberPeerConnection,
                                gateway,
                                "answer"
                        );
                        videoSubscriberPeerConnection.createAnswer(answerObserver, new MediaConstraints());
                    }
                },
                sessionDescription);
    }

    /**
     * Each transceiver is handled through TaskExecutor, so the remoteStreams lookup happens there
     * and not in the observer callback.
     */
    private void handleSubscriberTransceiver(RtpTransceiver transceiver) {
        TaskExecutor.runSequentially(() -> handleRemoteTransceiver(transceiver));
    }

    /**
     * Runs on conference end, on publish error and on unpublish. Transceivers are stopped and
     * nulled and the connection is closed and nulled, so the next enable builds a new publisher
     * with fresh transceivers.
     */
    private void videoPublisherCleanup() {
        if (localCameraCapturer != null) {
            TaskExecutor.runSequentially(this::stopCameraCapture);
        }

        removeScreenShareVideo();

        if (cameraVideoRtpTransceiver != null) {
            cameraVideoRtpTransceiver.stop();
            cameraVideoRtpTransceiver = null;
        }
        if (screenShareRtpTransceiver != null) {
            screenShareRtpTransceiver.stop();
            screenShareRtpTransceiver = null;
        }
        if (videoPublisherPeerConnection != null) {
            videoPublisherPeerConnection.close();
            videoPublisherPeerConnection = null;
        }
    }

    /**
     * The next RemoteStreamsEvent creates a new subscriber connection.
     */
    private void videoSubscriberCleanup() {
        if (videoSubscriberPeerConnection != null) {
            videoSubscriberPeerConnection.close();
            videoSubscriberPeerConnection = null;
        }
    }

    /**
     * Tagged "subscriber" so the gateway can tell it from publisher candidates on the same video
     * action.
     */
    private void sendSubscriberIceCandidate(IceCandidate candidate) {
        eventBus.post(new RTCIceCandidateEvent(candidate, "ice_candidate_conference_video", "subscriber"));
    }

    @Override
    public Date endTime() {
        return conferenceDuration.getEndTime();
    }

    @Override
    public boolean hasCameraVideo() {
        // Example: before JOINED with video requested, this returns true even though no track
        // exists. After JOINED it reports whether a camera track is actually attached.
        if (!ConferenceStatus.JOINED.equals(conferenceStatus)) {
            return isVideoOptionEnabled();
        }
        return getCameraTrack() != null;
    }

    @Override
    public boolean hasScreenShare() {
        return getScreenShareTrack() != null;
    }

    @Override
    public String id() {
        return conferenceId;
    }

    @Override
    public void invite(String destination) {
        gateway.sendMessage(GatewayMessages.conferenceInvite(destination, conferenceId));
    }

    @Override
    public Date joinTime() {
        return conferenceDuration.getJoinTime();
    }

    @Override
    public void leave() {
        // The posted NO_ERROR event ends the conference through onRTCLeftConferenceEvent, which
        // finalizes and reports onLeft with NO_ERROR.
        if (conferenceActive()) {
            conferenceStatus = ConferenceStatus.LEAVING;
            gateway.sendMessage(GatewayMessages.leaveConference(callId));
            eventBus.post(new ConferenceErrorEvent(ErrorCode.NO_ERROR));
        }
    }

    @Override
    public RTCVideoTrack localCameraTrack() {
        return EventFactory.wrap((VideoTrack) getCameraTrack());
    }

    @Override
    public RTCVideoTrack localScreenShareTrack() {
        return EventFactory.wrap((VideoTrack) getScreenShareTrack());
    }

    @Override
    public void mute(boolean muted) {
        // The gateway message and currentUser are updated even when no audio track exists yet.
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(!muted);
        }
        currentUser.setMuted(muted);
        gateway.sendMessage(GatewayMessages.muteConference(callId, conferenceId, muted));
    }

    @Override
    public boolean muted() {
        // False before the audio track exists, whatever mute() was called with.
        return localAudioTrack != null && !localAudioTrack.enabled();
    }

    @Subscribe
    public void onLocalDescriptionEvent(RTCLocalDescriptionEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received local description %s", event));
        // The join message carries the offer SDP and a flag that is the negation of the audio
        // option.
        conferenceStatus = ConferenceStatus.JOINING;
        gateway.sendMessage(GatewayMessages.joinConference(callId, conferenceId, event.getSessionDescription().description, !conferenceOptions.isAudio()));
    }

    @Subscribe
    public void onRTCDisconnectedEvent(RTCDisconnectedEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        // Only a disconnect before joining begins is treated as a connection error; later ones are
        // only logged.
        if (ConferenceStatus.INITIALIZING.equals(conferenceStatus)) {
            eventBus.post(new ConferenceErrorEvent(ErrorCode.EC_CONNECTION_ERROR));
        }
    }

    @Subscribe
    public void onRTCIceCandidateEvent(RTCIceCandidateEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        String message;
        // A null candidate marks the end of gathering, so a completion message is sent instead of
        // a candidate.
        if (event.getCandidate() == null) {
            message = GatewayMessages.iceCompletedAction(callId, event.getAction(), event.getType());
        } else {
            message = GatewayMessages.iceCandidateAction(callId, event.getCandidate(), event.getAction(), event.getType());
        }
        gateway.sendMessage(message);
    }

    @Subscribe
    public void onRTCIceConnectedEvent(RTCIceConnectedEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        // Only the audio leg drives the join. Video ICE connections are logged and otherwise
        // ignored.
        if (!event.isVideo()) {
            wifiLockController.enterCallMode();
            conferenceStatus = ConferenceStatus.JOINED;
            conferenceDuration.setCallJoined();

            createPeerConnectionMonitor();

            if (conferenceEventListener != null) {
                // users() is a snapshot, already filled with the current user and the others by
                // ConferenceUsersEvent.
                conferenceEventListener.onJoined(new JoinedEvent(users()));
            }
        }
    }

    @Subscribe
    public void onRTCIceFailedEvent(RTCIceFailedEvent event) {
        // Any ICE failure, audio or video, ends the whole conference through the
        // ConferenceErrorEvent handler.
        eventBus.post(new ConferenceErrorEvent(ErrorCode.EC_CONNECTION_ERROR));
    }

    @Subscribe
    public void onRTCJoinConferenceEvent(ConferenceJoinedEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        joinConference();
    }

    @Subscribe
    public void onRTCJoinedConferenceEvent(ConferenceUsersEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        for (ConferenceUser user : event.getUsers()) {
            users.put(user.getIdentity(), user);
        }
        // The current user is added after the server's list, so its own instance wins if the list
        // also contains it.
        users.put(currentUser.getIdentity(), currentUser);
        // Applies the answer to the audio offer, through TaskExecutor.
        setRemoteDescription(event.getSessionDescription());
    }

    @Subscribe
    public void onRTCJoinedVideoConferenceEvent(ConferenceStoppedEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        // Starts the camera only if video was requested in the options.
        if (isVideoOptionEnabled()) {
            enableCameraVideo();
        }
    }

    @Subscribe
    public void onRTCLeftConferenceEvent(ConferenceErrorEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        // Guards against finalizing again once cleanup has set LEFT.
        if (!ConferenceStatus.LEFT.equals(conferenceStatus)) {
            finalizeConference();
            if (conferenceEventListener != null) {
                conferenceEventListener.onLeft(new LeftEvent(event.getErrorCode()));
            }
        }
    }

    @Subscribe
    public void onRTCPublishVideoConferenceErrorEvent(PublishVideoConferenceErrorEvent event) {
        LOGGER.warn(String.format("[CONFERENCE] Received %s", event));
        // Only the publisher side is torn down; audio and the subscriber stay up.
        videoPublisherCleanup();
        if (conferenceEventListener != null) {
            conferenceEventListener.onError(new ErrorEvent(event.getErrorCode()));
        }
    }

    @Subscribe
    public void onRTCPublishedConferenceEvent(SessionDescriptionEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        setVideoPublisherRemoteDescription(event.getSessionDescription());
    }

    @Subscribe
    public void onRTCSubscribeVideoConferenceErrorEvent(ErrorCodeEvent event) {
        LOGGER.warn(String.format("[CONFERENCE] Received %s", event));
        // Only the subscriber side is closed; the conference continues.
        videoSubscriberCleanup();
        if (conferenceEventListener != null) {
            conferenceEventListener.onError(new ErrorEvent(event.getErrorCode()));
        }
    }

    @Subscribe
    public void onRTCSubscribedVideoConferenceEvent(RemoteStreamsEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));

        Map<String, RemoteStream> conferenceRemoteStreams = event.getRemoteStreams();
        fillUsersForRemoteStreams(conferenceRemoteStreams);
        // Replaced before the subscriber connection exists, so transceiver callbacks find their
        // mids.
        remoteStreams = conferenceRemoteStreams;

        createVideoSubscriberPeerConnection();
        setVideoSubscriberRemoteDescriptionAndCreateAnswer(event.getSessionDescription());
    }

    @Subscribe
    public void onRTCUnpublishedConferenceEvent(ConferenceLeftEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        videoPublisherCleanup();
    }

    @Subscribe
    public void onRTCUpdatedVideoConferenceEvent(RemoteStreamsChangedEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));

        Map<String, RemoteStream> conferenceRemoteStreams = event.getRemoteStreams();
        fillUsersForRemoteStreams(conferenceRemoteStreams);
        // Removals are computed against the old map before it is overwritten. The offer is then
        // reapplied to the existing subscriber connection.
        removeNonExistingStreams(conferenceRemoteStreams);
        remoteStreams = conferenceRemoteStreams;

        setVideoSubscriberRemoteDescriptionAndCreateAnswer(event.getSessionDescription());
    }

    @Subscribe
    public void onRTCUserJoinedEvent(ConferenceUserEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        ConferenceUser user = event.getConferenceUser();
        // An existing user with the same identity is overwritten.
        users.put(user.getIdentity(), user);
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserJoined(new UserJoinedEvent(user));
        }
    }

    @Subscribe
    public void onRTCUserLeftEvent(ConferenceIdEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        String identity = event.getValue();
        ConferenceUser user = users.remove(identity);
        // The user's remote videos are dropped without video-removed events. The listener gets
        // null for an identity not in users.
        remoteVideos.remove(identity);
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserLeft(new UserLeftEvent(user));
        }
    }

    @Subscribe
    public void onRTCUserMutedEvent(ConferenceAliasEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        String identity = event.getValue();
        // Expects the identity to be present in users.
        ConferenceUser user = users.get(identity);
        user.setMuted(true);
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserMuted(new UserMutedEvent(user));
        }
    }

    @Subscribe
    public void onRTCUserUnmutedEvent(ConferenceTagEvent event) {
        LOGGER.info(String.format("[CONFERENCE] Received %s", event));
        String identity = event.getValue();
        // Expects the identity to be present in users.
        ConferenceUser user = users.get(identity);
        user.setMuted(false);
        if (conferenceEventListener != null) {
            conferenceEventListener.onUserUnmuted(new UserUnmutedEvent(user));
        }
    }

    @Override
    public ConferenceOptions options() {
        return conferenceOptions;
    }

    @Override
    public Map<String, RemoteVideo> remoteVideos() {
        // A shallow copy; callers cannot change the internal map but share its RemoteVideo
        // objects.
        return new HashMap<>(remoteVideos);
    }

    @Override
    public void setEventListener(ConferenceEventListener eventListener) {
        conferenceEventListener = eventListener;
    }

    @Override
    public void speakerphone(boolean enable) {
        audioController.speakerphone(enable);
    }

    @Override
    public boolean speakerphone() {
        return audioController.speakerphone();
    }

    /**
     * Any capture-intent result other than Activity.RESULT_OK, and any start while already
     * sharing, is ignored.
     */
    @Override
    public void startScreenShare(ScreenCapturer screenCapturer) {
        if (screenCapturer.getScreenCaptureIntentResult() != Activity.RESULT_OK) {
            return;
        }
        if (hasScreenShare()) {
            return;
        }
        enableScreenShare(screenCapturer);
    }

    @Override
    public Date startTime() {
        return conferenceDuration.getStartTime();
    }

    @Override
    public ConferenceStatus status() {
        return conferenceStatus;
    }

    @Override
    public void stopScreenShare() {
        // Does nothing when no screen-share track is attached, so permission revocation after
        // stopping is harmless.
        if (!hasScreenShare()) {
            return;
        }
        disableScreenShare();
    }

    @Override
    public List<ConferenceUser> users() {
        // A snapshot; later joins and leaves do not change the returned list.
        return new ArrayList<>(users.values());
    }
}

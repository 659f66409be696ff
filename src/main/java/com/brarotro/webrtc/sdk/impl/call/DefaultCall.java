/*
 * Runs one WebRTC call: construction builds the peer connection factory, audio controller and
 * Wi-Fi lock, then registers the object on the EventBus so the @Subscribe handlers below receive
 * peer-connection and gateway events. The call becomes ESTABLISHED only once ICE has connected and
 * a remote media stream has been reported, and the stats collector is created at that point.
 * Adding or removing camera video, switching to screen share and changing camera all change the
 * video transceiver and then send a new offer through the gateway. A hangup or error event
 * finalizes the call: stats samples are logged, then cleanup releases the lock, unregisters from
 * the bus and closes the connection. MOS samples drive the local network-quality callbacks and the
 * quality reports sent to the remote side.
 */
package com.brarotro.webrtc.sdk.impl.call;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjection;

import common.core.util.logging.api.LogLevel;
import common.core.util.logging.api.Logger;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.CallStatus;
import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions;
import com.brarotro.webrtc.sdk.api.call.options.VideoOptions.CameraOrientation;
import com.brarotro.webrtc.sdk.api.call.stats.CallStats;
import com.brarotro.webrtc.sdk.api.call.stats.CallStatsListener;
import com.brarotro.webrtc.sdk.api.event.CallEventListener;
import com.brarotro.webrtc.sdk.api.event.NetworkQualityListener;
import com.brarotro.webrtc.sdk.api.event.call.NetworkQuality;
import com.brarotro.webrtc.sdk.api.event.network.NetworkQualityChangedEvent;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;
import com.brarotro.webrtc.sdk.api.video.RTCVideoTrack;
import com.brarotro.webrtc.sdk.api.video.ScreenCapturer;
import com.brarotro.webrtc.sdk.impl.a.Endpoint;
import com.brarotro.webrtc.sdk.impl.b.MapUtils;
import com.brarotro.webrtc.sdk.impl.b.TaskExecutor;
import com.brarotro.webrtc.sdk.impl.call.audio.AudioController;
import com.brarotro.webrtc.sdk.impl.call.observer.LoggingSdpObserver;
import com.brarotro.webrtc.sdk.impl.call.observer.PeerConnectionObserver;
import com.brarotro.webrtc.sdk.impl.call.observer.SendSdpUpdateObserver;
import com.brarotro.webrtc.sdk.impl.call.diagnostics.CallStatsCollector;
import com.brarotro.webrtc.sdk.impl.call.diagnostics.LogUploader;
import com.brarotro.webrtc.sdk.impl.call.diagnostics.MosCalculator;
import com.brarotro.webrtc.sdk.impl.call.diagnostics.entry.LogEntry;
import com.brarotro.webrtc.sdk.impl.call.media.DtmfSenders;
import com.brarotro.webrtc.sdk.impl.call.media.PeerConnectionFactories;
import com.brarotro.webrtc.sdk.impl.call.media.RtpDirections;
import com.brarotro.webrtc.sdk.impl.call.wifilock.WifiLockController;
import com.brarotro.webrtc.sdk.impl.event.EventFactory;
import com.brarotro.webrtc.sdk.impl.event.RTCCallInfoEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCCallUpdatedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCCallUpdatingEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCHangupEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCIceCandidateEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCIceConnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCIceFailedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCMediaStreamCreated;
import com.brarotro.webrtc.sdk.impl.event.RTCNetworkQualityChangedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCTrickleIceEvent;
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
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.DtmfSender;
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

import static com.brarotro.webrtc.sdk.api.call.CallStatus.CALLING;
import static com.brarotro.webrtc.sdk.api.call.CallStatus.CONNECTING;
import static com.brarotro.webrtc.sdk.api.call.CallStatus.ESTABLISHED;
import static com.brarotro.webrtc.sdk.api.call.CallStatus.FINISHED;
import static com.brarotro.webrtc.sdk.api.call.CallStatus.FINISHING;
import static com.brarotro.webrtc.sdk.api.call.CallStatus.INITIALIZING;
import static com.brarotro.webrtc.sdk.api.call.CallStatus.RINGING;

public abstract class DefaultCall implements Call {

	/**
	 * Negated character class: it matches any single character that is not a digit, '*', '#' or
	 * 'A'-'D'. So find() succeeding means the tone is invalid: "12#" passes, while "1E" fails at
	 * 'E'. An empty string contains no such character, so it passes.
	 */
	private static final String DTMF_PATTERN = "[^0-9*#A-D]";
	private static final String VIDEO_CAPTURE_THREAD = "VideoCaptureThread";
	private static final Logger LOGGER = Logger.getLogger(DefaultCall.class.getName());
	/**
	 * Holds trickled remote candidates that arrive before the remote description is set;
	 * setRemoteCandidates drains it.
	 */
	private final List<IceCandidate> remoteCandidates = new ArrayList<>();

	private final Context context;
	protected Gateway gateway;
	protected final EventBus eventBus;
	protected CallIdentifier callIdentifier;
	protected CallStatus callStatus;
	private final PeerConnectionFactory peerConnectionFactory;
	private final AudioController audioController;
	protected CallEventListener callEventListener;
	protected NetworkQualityListener networkQualityListener;
	protected Endpoint source;
	protected Endpoint destination;
	protected PeerConnection peerConnection;
	/**
	 * Set when screen share starts while camera video is on, so stopScreenShare returns to the
	 * camera instead of removing video.
	 */
	protected boolean hasUserMedia;
	protected boolean hasDisplayMedia;
	protected final WifiLockController wifiLockController;
	/**
	 * Set to ADDING_VIDEO or REMOVING_VIDEO when an update offer changes video, read by
	 * handleCallUpdateResponse and the ICE-connected handler, and reset to IDLE once the update is
	 * handled.
	 */
	protected CallUpdateStatus callUpdateStatus = CallUpdateStatus.IDLE;
	protected CallStatsCollector callStatsCollector;
	protected RtpTransceiver videoRtpTransceiver;
	protected VideoTrack localVideoTrack;
	protected VideoTrack remoteVideoTrack;
	protected VideoCapturer localVideoCapturer;
	protected VideoOptions.CameraOrientation localCameraOrientation;
	protected VideoSource localVideoSource;
	/**
	 * Together with isIceConnected, this gates emitCallEstablishedEvent.
	 */
	private boolean hasMediaStreams;
	/**
	 * Once true, trickled candidates are added directly instead of being buffered.
	 */
	private boolean hasRemoteDescription;
	protected boolean isIceConnected;
	protected CallDuration callDuration;
	private AudioTrack localAudioTrack;
	private DtmfSender dtmfSender;
	/**
	 * Latched when DtmfSenders reports DTMF_UNAVAILABLE; from then on tones go to the gateway as
	 * info messages.
	 */
	private boolean dtmfUnavailable;
	/**
	 * Last accepted MOS sample, compared with each new sample; the constructor seeds it with a
	 * placeholder so the first comparison has something to read.
	 */
	private MosCalculator networkQualityStatistics;
	private NetworkQuality remoteNetworkQuality;
	/**
	 * Once a quality report has gone to the remote side, initialQualityBad stays false and only
	 * threshold crossings send further reports.
	 */
	private Boolean networkQualitySentToRemote = Boolean.FALSE;
	private LogUploader logUploader;
	private SurfaceTextureHelper surfaceTextureHelper;

	DefaultCall(Gateway gateway, EventBus eventBus, Context context, Endpoint source, Endpoint destination, String token) {
		// A fresh call starts in INITIALIZING with two newly generated random identifiers.
		this(gateway, eventBus, context, source, destination, new CallIdentifier(UUID.randomUUID().toString(), UUID.randomUUID().toString()), INITIALIZING, token);
	}

	DefaultCall(Gateway gateway, EventBus eventBus, Context context, Endpoint source, Endpoint destination, CallIdentifier callIdentifier, CallStatus callStatus, String token) {

		this.gateway = gateway;
		this.eventBus = eventBus;
		this.context = context;
		this.callIdentifier = callIdentifier;
		this.callStatus = callStatus;

		// The Wi-Fi lock controller takes the audio controller, so that controller must be built
		// first.
		this.peerConnectionFactory = PeerConnectionFactories.createPeerConnectionFactory(context);
		this.audioController = PeerConnectionFactories.createAudioController(context);
		this.wifiLockController = PeerConnectionFactories.createWifiLockController(context, this.audioController);
		this.callDuration = new CallDuration();
		this.source = source;
		this.destination = destination;
		this.networkQualityStatistics = new MosCalculator(0, 0, 0L, 0L, "unknown");
		// Needs gateway, which is assigned above, because the uploader reads the gateway config.
		this.createLogUploader(token);

		// Acquired here and released only in cleanup.
		this.wifiLockController.acquire();
		// Registering last means no subscriber method can run before the fields above are set.
		eventBus.register(this);
	}

	@Override
	public CameraOrientation cameraOrientation() {
		return this.localCameraOrientation;
	}

	@Override
	public void cameraOrientation(CameraOrientation newCameraOrientation) {
		// Choosing the current orientation again, or a call without local video, does not restart
		// capture.
		if (newCameraOrientation == this.localCameraOrientation || this.localVideoTrack == null) {
			return;
		}
		// stopVideoCapture also disposes the capturer, so a new one has to be created for the new
		// orientation.
		this.stopVideoCapture();
		this.localVideoCapturer = this.createVideoCapturer(newCameraOrientation);
		// Stopping disposed the source, so the new capturer gets a new source and track, which
		// replace the old ones in the sender.
		this.initializeVideoTrack(false);
		this.updateVideoCapture();
		this.localCameraOrientation = newCameraOrientation;
	}

	@Override
	public String correlationId() {
		return this.callIdentifier.getCorrelationId();
	}

	/**
	 * Keeps the track in localAudioTrack so mute and muted can toggle it. The caller gets the same
	 * track back to attach it.
	 */
	protected AudioTrack createLocalAudioTrack() {
		MediaConstraints audioConstraints = PeerConnectionFactories.createAudioConstraints();
		AudioSource audioSource = this.peerConnectionFactory.createAudioSource(audioConstraints);
		this.localAudioTrack = this.peerConnectionFactory.createAudioTrack("101", audioSource);
		return localAudioTrack;
	}

	protected void createLocalVideoTrack() {
		// With an orientation in the call options, that orientation is also stored in
		// localCameraOrientation. Otherwise the default capturer is used and the stored
		// orientation is left unchanged.
		this.localVideoCapturer = this.callOptions() != null && this.callOptions().getVideoOptions() != null && this.callOptions().getVideoOptions().getCameraOrientation() != null
				? this.createVideoCapturer(localCameraOrientation = this.callOptions().getVideoOptions().getCameraOrientation())
				: this.createDefaultVideoCapturer();
		this.initializeVideoTrack(false);
	}

	protected void createPeerConnection() {
		LOGGER.info("Creating peer connection...");
		// Unified Plan is the SDP mode that the transceiver calls used throughout this class
		// (getTransceivers, addTransceiver) rely on.
		PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(this.gateway.getConfig().getIceServers());
		rtcConfig.disableIpv6 = true;
		rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
		rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
		PeerConnection.Observer peerConnectionObserver = this.peerConnectionObserver();
		this.peerConnection = this.peerConnectionFactory.createPeerConnection(rtcConfig, peerConnectionObserver);
	}

	protected void createPeerConnectionMonitor() {
		// Media stats are gathered only when either side has video; handleCallUpdateResponse and
		// onRTCCallUpdatedEvent switch this later via setEnabled.
		boolean monitorMediaStats = this.hasLocalVideo() || this.hasRemoteVideo();
		this.callStatsCollector = new CallStatsCollector(this.id(), monitorMediaStats, this.peerConnection, this.eventBus);
	}

	@Override
	public Endpoint destination() {
		return this.destination;
	}

	@Override
	public int duration() {
		return this.callDuration.duration();
	}

	protected void emitCallEstablishedEvent() {
		// Called from both the ICE-connected and the media-stream handlers, so whichever arrives
		// second establishes the call. The ESTABLISHED check makes the body run once.
		if (isIceConnected && hasMediaStreams && callStatus != ESTABLISHED) {
			this.wifiLockController.enterCallMode();
			this.callStatus = ESTABLISHED;
			// The stats collector exists only from establishment onward. Before that,
			// callStatsCollector is null, which getTotalMediaStats and finalizeCall both
			// handle.
			this.createPeerConnectionMonitor();
			this.callDuration.setCallEstablished();
			if (this.callEventListener != null) {
				this.callEventListener.onEstablished(EventFactory.callEstablished(this.localVideoTrack, this.remoteVideoTrack));
			}
		}
	}

	@Override
	public Date endTime() {
		return this.callDuration.getEndTime();
	}

	@Override
	public Date establishTime() {
		return this.callDuration.getEstablishTime();
	}

	public void getTotalMediaStats(final CallStatsListener statsListener) {
		// Before establishment no collector exists, so the listener gets null.
		if (this.callStatsCollector != null) {
			this.callStatsCollector.requestStats(statsListener);
		} else {
			statsListener.handle(null);
		}
	}

	RtpTransceiver getVideoRtpTransceiver() {
		// Returns the first video transceiver, or null if there is none.
		for (RtpTransceiver rtpTransceiver : this.peerConnection.getTransceivers()) {
			if (rtpTransceiver.getMediaType().equals(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO)) {
				return rtpTransceiver;
			}
		}
		return null;
	}

	void handleCallUpdateResponse() {
		// Adding video: capture starts only now, because the ICE-connected handler skips it while
		// an update is pending.
		if (callUpdateStatus == CallUpdateStatus.ADDING_VIDEO) {
			if (this.hasLocalVideo() && this.localVideoCapturer != null) {
				this.localVideoCapturer.startCapture(RTCCallProperties.DEFAULT_VIDEO_WIDTH, RTCCallProperties.DEFAULT_VIDEO_HEIGHT, RTCCallProperties.DEFAULT_VIDEO_FRAMERATE);
			}
		} else if (callUpdateStatus == CallUpdateStatus.REMOVING_VIDEO) {
			this.stopVideoCapture();
			// Nulling the track makes hasLocalVideo false, since an established call reads it from
			// this field.
			this.localVideoTrack = null;
		}
		// Expects both the event listener and the stats collector to exist, which holds once the
		// call is established.
		this.callEventListener.onUpdated(EventFactory.callUpdated(this.localVideoTrack, this.remoteVideoTrack));
		this.callStatsCollector.setEnabled(this.hasLocalVideo() || this.hasRemoteVideo());
		this.callUpdateStatus = CallUpdateStatus.IDLE;
	}

	protected void handleRemoteCandidates() {
		// Buffered candidates are applied first; after the flag is set, onRTCTrickleIceEvent
		// passes candidates straight to the peer connection.
		this.setRemoteCandidates();
		this.hasRemoteDescription = true;
	}

	@Override
	public void hangup() {
		// Only CALLING, RINGING, CONNECTING and ESTABLISHED count as active. The locally posted
		// hangup event then goes through onRTCHangupEvent like a remote hangup, with NO_ERROR.
		if (this.callActive()) {
			this.callStatus = FINISHING;
			this.gateway.sendMessage(GatewayMessages.hangup(this.callIdentifier));
			this.eventBus.post(new RTCHangupEvent(ErrorCode.NO_ERROR));
		}
	}

	@Override
	public boolean hasLocalVideo() {
		// Before establishment the answer comes from the call options; afterward it depends on
		// whether a local video track exists.
		return this.callStatus != ESTABLISHED ? this.callOptions() != null && this.callOptions().isVideo() : this.localVideoTrack != null;
	}

	@Override
	public boolean hasRemoteVideo() {
		return this.remoteVideoTrack != null;
	}

	@Override
	public boolean hasScreenShare() {
		return this.hasDisplayMedia;
	}

	@Override
	public String id() {
		return this.callIdentifier.getCallId();
	}

	@Override
	public void localVideo(boolean enabled) {
		// Enabling when video is off calls enableVideo, and disabling when it is on calls
		// disableVideo. Any request that matches the current state returns early, so no offer is
		// sent.
		if (enabled && !this.hasLocalVideo()) {
			this.enableVideo();
		} else if (enabled || !this.hasLocalVideo()) {
			return;
		} else {
			this.disableVideo();
		}
		this.createUpdateOffer();
	}

	@Override
	public RTCVideoTrack localVideoTrack() {
		return EventFactory.wrap(this.localVideoTrack);
	}

	@Override
	public void mute(boolean shouldMute) {
		// Muting only disables the track and keeps it attached; without a track this does nothing.
		if (this.localAudioTrack != null) {
			this.localAudioTrack.setEnabled(!shouldMute);
		}
	}

	@Override
	public boolean muted() {
		return this.localAudioTrack != null && !this.localAudioTrack.enabled();
	}

	protected void onNetworkQualityChanged(MosCalculator moscalc) {

		Double currMos = moscalc.getMos();
		NetworkQuality currNetworkQuality = moscalc.getQuality();

		// Only MOS values in (0, 5] are processed; anything else, or null, is logged and dropped
		// without replacing the stored sample.
		if (currMos == null || currMos <= 0 || currMos > 5) {
			LOGGER.warn(String.format("Invalid MOS value: %s for statistics: %s", currMos, currNetworkQuality));
			return;
		}

		if (networkQualityListener != null) {
			// The local listener hears only about a change of quality category compared with the
			// previous sample, and only while the call is established.
			if (!this.networkQualityStatistics.getQuality().equals(currNetworkQuality)) {
				if (this.callStatus == ESTABLISHED) {
					this.networkQualityListener.onNetworkQualityChanged(new NetworkQualityChangedEvent(currNetworkQuality));
				}
			}
		}

		boolean initialQualityChangeToBadEvent = initialQualityBad(moscalc);
		boolean qualityChangedEvent = qualityChanged(moscalc);

		// A report goes to the remote side on the first bad sample, or whenever MOS crosses 3.6.
		// For example, previous 4.1 and new 3.2 is a crossing; 3.2 then 3.5 is not, and sends
		// nothing if a report was already sent.
		if (initialQualityChangeToBadEvent || qualityChangedEvent) {
			if (this.callStatus == ESTABLISHED) {
				Map<String, Object> content = new HashMap<String, Object>() {
					{
						// The score travels under the "networkQuality" key, the same key
						// onRTCCallInfoEvent reads.
						put("networkQuality", moscalc.getQuality().getScore());
					}
				};
				sendInfo(InfoType.REMOTE_NETWORK_QUALITY.getTypeName(), content);
				networkQualitySentToRemote = Boolean.TRUE;
			}
		}

		// Stored even when nothing was reported, so the next sample is compared with the latest
		// one.
		this.networkQualityStatistics = moscalc;
	}

	@Subscribe
	public void onRTCCallInfoEvent(RTCCallInfoEvent event) {
		LOGGER.info(String.format("[CALL] Received %s", event));
		InfoType infoType = InfoType.fromString(event.getType());

		if (infoType == InfoType.REMOTE_NETWORK_QUALITY) {
			Map<String, Object> content = event.getContent();
			// Reports without a "networkQuality" entry are ignored silently; a value that is not a
			// Number, such as the string "3", is logged and dropped.
			if (content != null && content.containsKey("networkQuality")) {
				Object rawValue = content.get("networkQuality");
				if (!(rawValue instanceof Number)) {
					LOGGER.warn(String.format("Invalid remote network quality value: %s", rawValue));
					return;
				}
				int rawNetworkQualityValue = ((Number) rawValue).intValue();
				NetworkQuality[] networkQualities = NetworkQuality.values();
				// remote scores start at 1
				if (rawNetworkQualityValue < 1 || rawNetworkQualityValue > networkQualities.length) {
					LOGGER.warn(String.format("Invalid remote network quality value: %s", rawValue));
					return;
				}
				// Score n maps to the nth declared constant, so 1 gives values()[0]. Zero or
				// anything past the constant count was rejected above.
				NetworkQuality networkQuality = networkQualities[rawNetworkQualityValue - 1];
				this.onRemoteNetworkQualityChanged(new NetworkQualityChangedEvent(networkQuality));
			}
		}
	}

	@Subscribe
	public void onRTCCallUpdatedEvent(RTCCallUpdatedEvent event) {
		LOGGER.info(String.format("[CALL] Received %s", event));

		// Looked up lazily, because the transceiver may have been created by the remote offer
		// rather than by addLocalVideo.
		if (this.videoRtpTransceiver == null) {
			this.videoRtpTransceiver = this.getVideoRtpTransceiver();
		}
		if (this.videoRtpTransceiver != null) {
			// The remote track counts as present only while the transceiver's direction includes
			// receiving, that is RECV_ONLY or SEND_RECV; otherwise it is cleared to null.
			this.remoteVideoTrack = this.videoRtpTransceiver.getDirection().equals(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY) || this.videoRtpTransceiver.getDirection().equals(RtpTransceiver.RtpTransceiverDirection.SEND_RECV) ? (VideoTrack) this.videoRtpTransceiver.getReceiver().track() : null;
		}
		// Dereferences the stats collector and event listener, so this handler expects an
		// established call.
		this.callStatsCollector.setEnabled(this.hasLocalVideo() || this.hasRemoteVideo());

		this.callEventListener.onUpdated(EventFactory.callUpdated(this.localVideoTrack, this.remoteVideoTrack));
	}

	@Subscribe
	public void onRTCCallUpdatingEvent(RTCCallUpdatingEvent event) {
		LOGGER.info(String.format("[CALL] Received %s", event));
		SessionDescription sessionDescription = event.getSessionDescription();
		String sdpDescription = sessionDescription.description;

		if (this.videoRtpTransceiver != null) {
			// the remote side no longer sends video
			boolean stopVideo = sdpDescription.contains("a=recvonly") || sdpDescription.contains("a=inactive");
			this.videoRtpTransceiver.setDirection(RtpDirections.flipDirection(this.videoRtpTransceiver.getDirection(), stopVideo));
		}
		// The answer is created only after the remote description has been applied.
		// SendSdpUpdateObserver is labelled "answer" to send it through the gateway.
		this.peerConnection.setRemoteDescription(new LoggingSdpObserver() {
			@Override
			public void onSetSuccess() {
				peerConnection.createAnswer(new SendSdpUpdateObserver(callIdentifier, peerConnection, gateway, "answer"), new MediaConstraints());
			}
		}, sessionDescription);
	}

	@Subscribe
	public void onRTCErrorEvent(RTCErrorEvent event) {
		LOGGER.warn(String.format("[CALL] Received %s", event));
		// Once cleanup has set FINISHED, later error and hangup events are ignored, so listeners
		// are not notified twice.
		if (FINISHED != this.callStatus) {
			this.finalizeCall();
			this.sendErrorEvent(event);
		}
	}

	@Subscribe
	public void onRTCHangupEvent(RTCHangupEvent event) {
		LOGGER.info(String.format("[CALL] Received %s", event));
		if (FINISHED != this.callStatus) {
			this.finalizeCall();
			this.sendHangupEvent(event);
		}
	}

	@Subscribe
	public void onRTCIceCandidateEvent(RTCIceCandidateEvent event) {
		LOGGER.info(String.format("[CALL] Received %s", event));
		// A null candidate marks the end of gathering and is sent as an ICE-completed message
		// instead of a candidate.
		if (event.getCandidate() == null) {
			this.gateway.sendMessage(GatewayMessages.iceCompleted(this.callIdentifier));
		} else {
			this.gateway.sendMessage(GatewayMessages.iceCandidate(this.callIdentifier, event.getCandidate()));
		}
	}

	@Subscribe
	public void onRTCIceConnectedEvent(RTCIceConnectedEvent event) {
		LOGGER.info(String.format("[CALL] Received %s", event));
		this.isIceConnected = true;
		// Capture is started here only when no video update is pending; during an update
		// handleCallUpdateResponse starts it instead.
		if (this.hasLocalVideo() && this.localVideoCapturer != null && this.callUpdateStatus == CallUpdateStatus.IDLE) {
			this.localVideoCapturer.startCapture(RTCCallProperties.DEFAULT_VIDEO_WIDTH, RTCCallProperties.DEFAULT_VIDEO_HEIGHT, RTCCallProperties.DEFAULT_VIDEO_FRAMERATE);
		}
		this.emitCallEstablishedEvent();
	}

	@Subscribe
	public void onRTCIceFailedEvent(RTCIceFailedEvent event) {
		// An ICE failure is turned into a hangup with a connection error, so it goes through the
		// same finalize path as any hangup.
		this.eventBus.post(new RTCHangupEvent(ErrorCode.EC_CONNECTION_ERROR));
	}

	@Subscribe
	public void onRTCMediaStreamCreated(RTCMediaStreamCreated event) {
		LOGGER.info(String.format("[CALL] Received %s", event));
		this.hasMediaStreams = true;
		// The warning does not stop processing; the flag is still set and establishment is still
		// attempted.
		if (CallStatus.FINISHED.equals(this.callStatus)) {
			LOGGER.warn("[CALL] Call is already finished!");
		}
		this.emitCallEstablishedEvent();
	}

	@Subscribe
	public void onRTCNetworkQualityChangedEvent(RTCNetworkQualityChangedEvent event) {
		LOGGER.info(String.format("[CALL] Received %s", event));
		this.onNetworkQualityChanged(event.getNetworkQualityStatistics());
	}

	@Subscribe
	public void onRTCTrickleIceEvent(RTCTrickleIceEvent event) {
		LOGGER.info(String.format("[CALL] Received %s", event));
		// Candidates that arrive before the remote description are kept until
		// handleRemoteCandidates applies them.
		if (!this.hasRemoteDescription) {
			this.remoteCandidates.add(event.getCandidate());
		} else {
			this.addIceCandidate(event.getCandidate());
		}
	}

	protected void onRemoteNetworkQualityChanged(NetworkQualityChangedEvent networkQualityChangedEvent) {
		NetworkQuality currNetworkQuality = networkQualityChangedEvent.getNetworkQuality();
		// Compared with the remote side's previous report, not with the local quality.
		if (networkQualityListener != null) {
			if (!currNetworkQuality.equals(this.remoteNetworkQuality)) {
				if (callStatus == ESTABLISHED) {
					this.networkQualityListener.onRemoteNetworkQualityChanged(new NetworkQualityChangedEvent(currNetworkQuality));
				}
			}
		}
		// Stored even without a listener or an established call, so later changes are measured
		// against the latest remote report.
		this.remoteNetworkQuality = currNetworkQuality;
	}

	@Override
	public RecordingOptions recordingOptions() {
		return this.callOptions().getRecordingOptions();
	}

	@Override
	public RTCVideoTrack remoteVideoTrack() {
		return EventFactory.wrap(this.remoteVideoTrack);
	}

	@Override
	public void sendDTMF(final String dtmfTone) throws ActionFailedException {

		// reject tones containing any character that is not a DTMF digit
		if (dtmfTone == null || Pattern.compile(DTMF_PATTERN).matcher(dtmfTone).find()) {
			throw new ActionFailedException(ErrorCode.INVALID_DTMF_TONE);
		}
		// The in-band sender is created lazily on the first tone. Any failure other than
		// DTMF_UNAVAILABLE is passed on to the caller.
		if (this.dtmfSender == null) {
			try {
				this.dtmfSender = DtmfSenders.createDtmfSender(this.peerConnection);
			} catch (ActionFailedException e) {
				if (e.getErrorCode().equals(ErrorCode.DTMF_UNAVAILABLE)) {
					this.dtmfUnavailable = true;
				} else {
					throw e;
				}
			}
		}
		// Without an in-band sender the tone goes to the gateway with the tone duration only; the
		// in-band path also uses the gap between tones.
		if (this.dtmfSender == null || this.dtmfUnavailable) {
			this.gateway.sendMessage(GatewayMessages.dtmfInfo(this.callIdentifier, dtmfTone, RTCCallProperties.DTMF_TONE_DURATION));
		} else {
			this.dtmfSender.insertDtmf(dtmfTone, RTCCallProperties.DTMF_TONE_DURATION, RTCCallProperties.DTMF_TONE_GAP);
		}
	}

	void sendInfo(String infoType, Map<String, Object> content) {
		// Info messages are dropped with a warning unless the call is established.
		if (this.callStatus != ESTABLISHED) {
			LOGGER.warn("Cannot send info, call is not established.");
			return;
		}
		String message = GatewayMessages.info(infoType, content, this.callIdentifier);
		this.gateway.sendMessage(message);
	}

	@Override
	public void setEventListener(CallEventListener callEventListener) {
		this.callEventListener = callEventListener;
	}

	@Override
	public void setNetworkQualityListener(NetworkQualityListener networkQualityListener) {
		this.networkQualityListener = networkQualityListener;
	}

	@Override
	public Endpoint source() {
		return this.source;
	}

	@Override
	public void speakerphone(boolean shouldUseSpeaker) {
		this.audioController.speakerphone(shouldUseSpeaker);
	}

	@Override
	public boolean speakerphone() {
		return this.audioController.speakerphone();
	}

	@Override
	public void startScreenShare(ScreenCapturer screenCapturer) {
		// Does nothing unless screen-capture permission was granted, or if sharing is already on.
		if (screenCapturer.getScreenCaptureIntentResult() != Activity.RESULT_OK) {
			return;
		}
		if (this.hasDisplayMedia) {
			return;
		}
		this.hasDisplayMedia = true;
		// With camera video on, the screen capturer replaces the camera on the existing sender,
		// and hasUserMedia records that the camera should come back later. Without local video, a
		// screen track is created and attached as new video.
		if (this.hasLocalVideo()) {
			this.hasUserMedia = true;
			this.changeToScreenCapture(screenCapturer);
		} else {
			this.createLocalScreenTrack(screenCapturer);
			this.addLocalVideo();
		}
		this.createUpdateOffer();
	}

	@Override
	public Date startTime() {
		return this.callDuration.getStartTime();
	}

	@Override
	public CallStatus status() {
		return this.callStatus;
	}

	@Override
	public void stopScreenShare() {
		// Besides direct calls, this also runs from the MediaProjection onStop callback when
		// permission is revoked.
		if (!this.hasDisplayMedia) {
			return;
		}
		this.hasDisplayMedia = false;
		// Returns to the camera if it was on before sharing; otherwise video is removed
		// completely.
		if (this.hasUserMedia) {
			this.hasUserMedia = false;
			this.changeToCameraCapture();
		} else {
			this.disableVideo();
		}
		this.createUpdateOffer();
	}

	private void addIceCandidate(IceCandidate iceCandidate) {
		// Failures are logged, and the candidate is dropped without rethrowing.
		try {
			this.peerConnection.addIceCandidate(iceCandidate);
		} catch (Exception e) {
			LOGGER.warn(String.format("[CALL] Could not addIceCandidate: %s", e.getMessage()));
		}
	}

	private void addLocalVideo() {
		// The pending status tells handleCallUpdateResponse to start capture once the update is
		// answered.
		this.callUpdateStatus = CallUpdateStatus.ADDING_VIDEO;
		if (this.videoRtpTransceiver == null) {
			// The first time, a send-only transceiver carries the new track.
			this.videoRtpTransceiver = this.peerConnection.addTransceiver(this.localVideoTrack, new RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY));
		} else {
			// Reusing the transceiver, INACTIVE becomes SEND_ONLY and any other direction becomes
			// SEND_RECV; for example RECV_ONLY, where only the remote sends, becomes SEND_RECV.
			videoRtpTransceiver.setDirection((this.videoRtpTransceiver.getDirection().equals(RtpTransceiver.RtpTransceiverDirection.INACTIVE)) ? RtpTransceiver.RtpTransceiverDirection.SEND_ONLY : RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
			this.videoRtpTransceiver.getSender().setTrack(this.localVideoTrack, true);
		}
	}

	private void logWithCallId(LogLevel level, String message) {
		// Installed as the Logger listener in createLogUploader, so every log line goes to the
		// uploader tagged with this call's id.
		this.logUploader.log(level, message, this.callIdentifier.getCallId());
	}

	private Boolean callActive() {
		return this.callStatus == CALLING || this.callStatus == RINGING || this.callStatus == CONNECTING || this.callStatus == ESTABLISHED;
	}

	private void changeToCameraCapture() {
		this.stopVideoCapture();
		this.createLocalVideoTrack();
		this.updateVideoCapture();
	}

	private void changeToScreenCapture(ScreenCapturer screenCapturer) {
		this.stopVideoCapture();
		this.createLocalScreenTrack(screenCapturer);
		this.updateVideoCapture();
	}

	private void cleanup() {
		// The end time and FINISHED are set before the slower shutdown steps, so subscriber
		// handlers already see the call as finished.
		this.callDuration.setCallEnded();

		this.callStatus = FINISHED;

		if (this.logUploader != null) {
			// The log flush, capture stop and connection close are handed to
			// TaskExecutor.runSequentially; the lock release and bus unregistration below run
			// directly on this thread.
			TaskExecutor.runSequentially(logUploader::flush);
		}
		if (this.localVideoCapturer != null) {
			TaskExecutor.runSequentially(this::stopVideoCapture);
		}
		if (this.peerConnection != null) {
			TaskExecutor.runSequentially(this.peerConnection::close);
		}
		this.wifiLockController.release();
		this.eventBus.unregister(this);
		// This undoes the listener installed in createLogUploader.
		Logger.removeLogListener();
	}

	private VideoCapturer createDefaultVideoCapturer() {
		// Tries the camera matching the default orientation first, then the opposite one. The
		// result is null if neither facing exists.
		boolean useFrontCamera = CameraOrientation.FRONT.equals(RTCCallProperties.DEFAULT_VIDEO_CAMERA_ORIENTATION);
		VideoCapturer defaultCapturer = this.createVideoCapturer(useFrontCamera);
		if (defaultCapturer != null) return defaultCapturer;
		return this.createVideoCapturer(!useFrontCamera);
	}

	private void createLocalScreenTrack(ScreenCapturer screenCapturer) {
		this.localVideoCapturer = this.createScreenCapturer(screenCapturer);
		// The source is created in screencast mode because this capturer reports isScreencast.
		this.initializeVideoTrack(this.localVideoCapturer.isScreencast());
	}

	private void createLogUploader(String token) {
		this.logUploader = new LogUploader(token, this.gateway.getConfig());
		Logger.setLogListener(this::logWithCallId);
	}

	private ScreenCapturerAndroid createScreenCapturer(ScreenCapturer screenCapturer) {
		// Uses the result data from the screen-capture permission intent.
		return new ScreenCapturerAndroid(screenCapturer.getScreenCaptureIntentData(), new MediaProjection.Callback() {
			@Override
			public void onStop() {
				LOGGER.info("User revoked permission to capture the screen.");
				// Revoking permission stops sharing as if the app had asked, and that also sends
				// an update offer.
				stopScreenShare();
			}
		});
	}

	private void createUpdateOffer() {
		MediaConstraints constraints = new MediaConstraints();
		// SendSdpUpdateObserver is labelled "offer" and sends the generated description through
		// the gateway; no extra constraints are set.
		SendSdpUpdateObserver sendSdpObserver = new SendSdpUpdateObserver(this.callIdentifier, this.peerConnection, this.gateway, "offer");
		this.peerConnection.createOffer(sendSdpObserver, constraints);
	}

	private VideoCapturer createVideoCapturer(CameraOrientation cameraOrientation) {
		return this.createVideoCapturer(CameraOrientation.FRONT.equals(cameraOrientation));
	}

	private VideoCapturer createVideoCapturer(boolean useFrontCamera) {
		// Lists devices through the Camera1 API with texture capture on. The first device with the
		// requested facing wins; null is returned when none matches.
		CameraEnumerator enumerator = new Camera1Enumerator(true);
		for (String deviceName : enumerator.getDeviceNames()) {
			if (enumerator.isFrontFacing(deviceName) == useFrontCamera) {
				return enumerator.createCapturer(deviceName, null);
			}
		}
		return null;
	}

	private void reportTotalMediaStats(CallStats callStats) {
		// Runs as the collector's finish callback; the total-stats entry is queued before cleanup
		// flushes the uploader.
		LogEntry logEntry = new LogEntry(callStats.getTimestamp(), "call-total-media-stats", this.callIdentifier.getCallId(), MapUtils.singletonMap("stats", callStats.toMap()));
		this.logUploader.addEntry(logEntry);
		cleanup();
	}

	private void disableVideo() {
		// Only the sender's track is removed here; capture is stopped in handleCallUpdateResponse
		// once the update completes.
		this.callUpdateStatus = CallUpdateStatus.REMOVING_VIDEO;
		this.hasDisplayMedia = false;
		if (this.videoRtpTransceiver != null) {
			peerConnection.removeTrack(this.videoRtpTransceiver.getSender());
		}
	}

	private void enableVideo() {
		this.createLocalVideoTrack();
		this.addLocalVideo();
	}

	private void handleRemoteStream(MediaStream remoteStream) {
		// Only the first remote video track is kept, and an audio-only stream leaves
		// remoteVideoTrack unchanged.
		if (remoteStream.videoTracks.size() > 0) {
			this.remoteVideoTrack = remoteStream.videoTracks.get(0);
		}
		// Posted even without video, so audio-only calls can still become established.
		eventBus.post(new RTCMediaStreamCreated());
	}

	private void finalizeCall() {
		// A collector exists only if the call was established. Each sample is logged as
		// "call-media-stats", and cleanup then waits for the final totals. A call that never
		// connected is cleaned up at once.
		if (this.callStatsCollector != null) {
			for (CallStats stats : this.callStatsCollector.getSamples()) {
				LogEntry entry = new LogEntry(stats.getTimestamp(), "call-media-stats", this.callIdentifier.getCallId(), MapUtils.singletonMap("stats", stats.toMap()));
				this.logUploader.addEntry(entry);
			}
			this.callStatsCollector.finish(this::reportTotalMediaStats);
		} else {
			cleanup();
		}
	}

	private void emitIceCandidate(IceCandidate iceCandidate) {
		eventBus.post(new RTCIceCandidateEvent(iceCandidate));
	}

	// a MOS of 3.6 or lower counts as bad quality
	private Boolean initialQualityBad(MosCalculator moscalc) {
		// True only before any report has gone out. For example, a first sample of 3.4 is bad and
		// is reported even with no earlier good sample.
		return moscalc.getMos() <= 3.6 && !this.networkQualitySentToRemote;
	}

	private void initializeVideoTrack(boolean isScreenCast) {
		// A new source, track and texture helper are made each time, replacing the fields of any
		// previous capture, which stopVideoCapture disposes. The capturer must already be set;
		// capture itself starts later through startCapture.
		this.localVideoSource = this.peerConnectionFactory.createVideoSource(isScreenCast);
		this.localVideoTrack = this.peerConnectionFactory.createVideoTrack("100", this.localVideoSource);
		this.surfaceTextureHelper = SurfaceTextureHelper.create(VIDEO_CAPTURE_THREAD, PeerConnectionFactories.getEglContext());
		this.localVideoCapturer.initialize(surfaceTextureHelper, context, localVideoSource.getCapturerObserver());
		this.localVideoTrack.setEnabled(true);
	}

	private void dispatchRemoteStream(MediaStream mediaStream) {
		// handleRemoteStream goes through TaskExecutor.runSequentially rather than running inside
		// the observer callback.
		TaskExecutor.runSequentially(() -> this.handleRemoteStream(mediaStream));
	}

	private PeerConnection.Observer peerConnectionObserver() {
		// The observer reports local candidates through emitIceCandidate and remote streams
		// through dispatchRemoteStream, and gets the event bus for its other events.
		return new PeerConnectionObserver(this::emitIceCandidate, this::dispatchRemoteStream, this.eventBus);
	}

	private Boolean qualityChanged(MosCalculator moscalc) {
		// True when MOS crosses 3.6 in either direction, with 3.6 itself counting as bad. For
		// example, 3.6 to 3.7 is a change, but 3.0 to 3.5 is not.
		return moscalc.getMos() <= 3.6 && this.networkQualityStatistics.getMos() > 3.6 ||
				moscalc.getMos() > 3.6 && this.networkQualityStatistics.getMos() <= 3.6;
	}

	private void sendErrorEvent(RTCErrorEvent event) {
		if (this.callEventListener != null) {
			this.callEventListener.onError(EventFactory.error(event));
		}
	}

	private void sendHangupEvent(RTCHangupEvent event) {
		if (this.callEventListener != null) {
			this.callEventListener.onHangup(EventFactory.hangup(event));
		}
	}

	private void setRemoteCandidates() {
		// Each buffered candidate is added in arrival order and the buffer is cleared, so none is
		// applied twice.
		if (!this.remoteCandidates.isEmpty()) {
			for (IceCandidate iceCandidate : this.remoteCandidates) {
				this.addIceCandidate(iceCandidate);
			}
			this.remoteCandidates.clear();
		}
	}

	private void stopVideoCapture() {
		try {
			// If any step throws, the error is logged and the later disposals are skipped.
			this.localVideoCapturer.stopCapture();
			this.localVideoCapturer.dispose();
			// The helper's thread ends here; a second stop finds it already gone.
			if (this.surfaceTextureHelper != null) {
				this.surfaceTextureHelper.dispose();
				this.surfaceTextureHelper = null;
			}
			this.localVideoSource.dispose();
		} catch (Exception e) {
			LOGGER.error(String.format("Error stopping VideoCapturer: %s", e.getMessage()));
		}
	}

	private void updateVideoCapture() {
		// Swaps the sender's track in place without a new transceiver, so the video transceiver
		// must already exist. Capture then restarts at the default size and frame rate before the
		// listener is told.
		this.videoRtpTransceiver.getSender().setTrack(this.localVideoTrack, true);
		this.localVideoCapturer.startCapture(RTCCallProperties.DEFAULT_VIDEO_WIDTH, RTCCallProperties.DEFAULT_VIDEO_HEIGHT, RTCCallProperties.DEFAULT_VIDEO_FRAMERATE);
		this.callEventListener.onUpdated(EventFactory.callUpdated(this.localVideoTrack, this.remoteVideoTrack));
	}

}

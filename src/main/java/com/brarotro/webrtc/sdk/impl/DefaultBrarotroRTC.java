/*
 * Starts outgoing calls and conference joins, tracks the single active call, conference and
 * invite, and reacts to events posted on its own EventBus. Each call or join method first
 * validates its request, then stores the new call or conference object. It then either posts the
 * start event right away or connects the gateway. Once the connection is up, onRTCConnectedEvent
 * posts that start event. The instance registers itself on the bus in its constructor, and its
 * subscriber methods clear the active references on hangup, error, reconnect and invite outcomes.
 */
package com.brarotro.webrtc.sdk.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.PermissionChecker;

import common.core.util.logging.api.Logger;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.CallConversationsRequest;
import com.brarotro.webrtc.sdk.api.call.CallDynamicDestinationRequest;
import com.brarotro.webrtc.sdk.api.call.CallRequest;
import com.brarotro.webrtc.sdk.api.call.OutgoingCall;
import com.brarotro.webrtc.sdk.api.call.options.CallOptions;
import com.brarotro.webrtc.sdk.api.call.options.CallPhoneNumberOptions;
import com.brarotro.webrtc.sdk.api.conference.Conference;
import com.brarotro.webrtc.sdk.api.conference.ConferenceInvite;
import com.brarotro.webrtc.sdk.api.conference.ConferenceRequest;
import com.brarotro.webrtc.sdk.api.conference.ConferenceUser;
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.rtc.IncomingCallEvent;
import com.brarotro.webrtc.sdk.api.exception.IllegalStatusException;
import com.brarotro.webrtc.sdk.api.exception.MissingPermissionsException;
import com.brarotro.webrtc.sdk.impl.a.Endpoint;
import com.brarotro.webrtc.sdk.impl.b.JwtToken;
import com.brarotro.webrtc.sdk.impl.call.Action;
import com.brarotro.webrtc.sdk.impl.call.DefaultConference;
import com.brarotro.webrtc.sdk.impl.call.DefaultIncomingCall;
import com.brarotro.webrtc.sdk.impl.call.DefaultOutgoingCall;
import com.brarotro.webrtc.sdk.impl.event.EventFactory;
import com.brarotro.webrtc.sdk.impl.event.RTCConnectedEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCHangupEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCIncomingCallEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCReconnectingEvent;
import com.brarotro.webrtc.sdk.impl.event.RTCStartCallEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceClosedEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceInviteExpiredEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceErrorEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceInfoEvent;
import com.brarotro.webrtc.sdk.impl.event.conference.ConferenceJoinedEvent;
import com.brarotro.webrtc.sdk.impl.gateway.Gateway;
import com.brarotro.webrtc.sdk.impl.gateway.BrarotroGateway;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Map;
import java.util.regex.Pattern;

public abstract class DefaultBrarotroRTC {

    private static final Logger LOGGER = Logger.getLogger(DefaultBrarotroRTC.class.getName());

    /**
     * An identity must be 3 to 64 characters long, drawn from letters, digits, word characters,
     * dot, hyphen, underscore, plus or equals. For example "alice.b" matches, "ab" is too short,
     * and "bob smith" fails on the space.
     */
    private static final Pattern IDENTITY_PATTERN = Pattern.compile("^[\\p{L}\\p{N}\\w.\\-_+=]{3,64}$");
    /**
     * Conference ids use the same character set as identities but may be up to 250 characters
     * long.
     */
    private static final Pattern CONFERENCE_ID_PATTERN = Pattern.compile("^[\\p{L}\\p{N}\\w.\\-_+=]{3,250}$");
    /**
     * Allows only digits and plus signs, at least one of them. "+123456" passes, while "123-456"
     * or "123 456" fails, so numbers must be passed without separators.
     */
    private static final Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^[0-9+]+$");

    /**
     * This context is used only for incoming calls, through EventFactory, and stays null until
     * setContext is called. Outgoing validation uses each request's own context instead.
     */
    private Context context;

    /**
     * Each instance builds its own bus rather than using the default one, so events posted here
     * reach only this instance and the objects it hands the bus to.
     */
    protected final EventBus eventBus = EventBus.builder().build();
    /**
     * Field initialisers run before the constructor body, so the gateway already holds this bus
     * when the instance registers on it.
     */
    protected final Gateway brarotroGateway = new BrarotroGateway(eventBus);

    /**
     * Holds at most one call. It is set when a call is placed or an incoming call arrives, and
     * cleared only by onRTCErrorEvent and onRTCHangupEvent.
     */
    protected Call activeCall;
    /**
     * Set by joinConference or an accepted invite, and cleared only when a ConferenceErrorEvent
     * arrives.
     */
    protected Conference activeConference;
    /**
     * This class only ever clears the invite, when it is accepted, declined or expires.
     */
    protected ConferenceInvite activeConferenceInvite;
    /**
     * May be null. In that case incoming calls still become activeCall, but nobody is notified.
     */
    protected IncomingCallEventListener incomingCallEventListener;

    public DefaultBrarotroRTC() {
        // Registering makes the @Subscribe methods below receive events. With no threadMode given,
        // EventBus calls them on the thread that posts the event.
        eventBus.register(this);
    }

    /**
     * Every validate overload calls this guard. A pending conference invite alone does not block a
     * new call or conference.
     */
    private void checkIfAnythingIsActive() throws IllegalStatusException {
        if (activeCall != null) {
            throw new IllegalStatusException("Call already in progress.");
        }
        if (activeConference != null) {
            throw new IllegalStatusException("Conference call already in progress.");
        }
    }

    /**
     * Builds the local participant from the token's identity and name. When isAudio() is false,
     * the user starts with muted set to true.
     */
    private ConferenceUser getSource(ConferenceRequest conferenceRequest, ConferenceOptions conferenceOptions) {
        final JwtToken jwtToken = new JwtToken(conferenceRequest.getToken());
        return new ConferenceUser(jwtToken.getIdentity(), jwtToken.getName(), !conferenceOptions.isAudio());
    }

    /**
     * Decodes the token again, after validateToken already did, to build the caller endpoint.
     */
    private Endpoint getSource(CallRequest callRequest) {
        final JwtToken jwtToken = new JwtToken(callRequest.getToken());
        return new Endpoint(jwtToken.getIdentity(), jwtToken.getName());
    }

    /**
     * When already connected, the call starts at once. Otherwise the gateway connects with a
     * timeout, and onRTCConnectedEvent later posts RTCStartCallEvent because activeCall is already
     * set by then.
     */
    private void startCall(String token) {
        if (isConnected()) {
            eventBus.post(new RTCStartCallEvent());
        } else {
            connectWithTimeout(new JwtToken(token));
        }
    }

    /**
     * Follows the same pattern as startCall, but uses a plain connect with no timeout.
     */
    private void startConference(String token) {
        if (isConnected()) {
            eventBus.post(new ConferenceJoinedEvent());
        } else {
            connect(new JwtToken(token));
        }
    }

    /**
     * Passes no destination pattern, so the Conversations and dynamic-destination calls get no
     * destination check.
     */
    private void validate(CallRequest callRequest, boolean video) throws IllegalStatusException, MissingPermissionsException {
        validate(callRequest, video, null);
    }

    /**
     * The checks run in a fixed order and stop at the first failure. With a call in progress and
     * no network, the caller sees "Call already in progress.". Missing permissions raise
     * MissingPermissionsException; every other failure raises IllegalStatusException.
     */
    private void validate(CallRequest callRequest, boolean video, Pattern pattern) throws IllegalStatusException, MissingPermissionsException {
        checkIfAnythingIsActive();
        validateNetworkStatus(callRequest.getContext());
        validatePermissions(callRequest.getContext(), video);
        validateToken(callRequest.getToken());
        if (pattern != null) {
            validateDestination(callRequest.getDestination(), pattern);
        }
    }

    /**
     * Conferences are checked for RECORD_AUDIO only, because video is passed as false, and the
     * conference id must match CONFERENCE_ID_PATTERN.
     */
    private void validate(ConferenceRequest conferenceRequest) throws IllegalStatusException, MissingPermissionsException {
        checkIfAnythingIsActive();
        validateNetworkStatus(conferenceRequest.getContext());
        validatePermissions(conferenceRequest.getContext(), false);
        validateToken(conferenceRequest.getToken());
        validateDestination(conferenceRequest.getConferenceId(), CONFERENCE_ID_PATTERN);
    }

    private void validateDestination(String destination, Pattern pattern) throws IllegalStatusException {
        // A null destination fails before the regex runs, and matches() requires the entire string
        // to fit the pattern.
        if (destination == null || !pattern.matcher(destination).matches()) {
            throw new IllegalStatusException("Invalid destination.");
        }
    }

    private void validateNetworkStatus(Context context) throws IllegalStatusException {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting also accepts a network that is still coming up, so validation
        // can pass before the link is fully established.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            throw new IllegalStatusException("No internet connection.");
        }
    }

    private void validatePermissions(Context context, boolean video) throws MissingPermissionsException {
        final String recordAudioPermission = Manifest.permission.RECORD_AUDIO;
        // RECORD_AUDIO is always checked first, so a video call lacking both permissions reports
        // RECORD_AUDIO. Any PermissionChecker result other than granted, including an app-op
        // denial, counts as missing.
        if (PermissionChecker.checkSelfPermission(context, recordAudioPermission) != PackageManager.PERMISSION_GRANTED) {
            throw new MissingPermissionsException(recordAudioPermission);
        }
        if (video) {
            final String cameraPermission = Manifest.permission.CAMERA;
            if (PermissionChecker.checkSelfPermission(context, cameraPermission) != PackageManager.PERMISSION_GRANTED) {
                throw new MissingPermissionsException(cameraPermission);
            }
        }
    }

    private void validateToken(String token) throws IllegalStatusException {
        if (token == null) {
            throw new IllegalStatusException("Token is not provided.");
        }
        final JwtToken jwtToken = new JwtToken(token);
        // A token whose decoded identity is null is rejected, even if it has not expired.
        if (jwtToken.getIdentity() == null) {
            throw new IllegalStatusException("Invalid token.");
        }
        // The comparison is in whole seconds. At 1000500 ms the left side is 1000, so a token
        // expiring at 1000 still passes and one expiring at 999 fails.
        if (System.currentTimeMillis() / 1000 > jwtToken.getExpiration()) {
            throw new IllegalStatusException("Expired token.");
        }
    }

    /**
     * Creates a new outgoing call to another registered endpoint (mobile application).
     * Requires RECORD_AUDIO permission and, for video calls, CAMERA permission.
     */
    public OutgoingCall call(CallRequest callRequest, CallOptions callOptions) throws IllegalStatusException, MissingPermissionsException {
        // A null CallOptions counts as an audio call.
        final boolean video = callOptions != null && callOptions.isVideo();
        validate(callRequest, video, IDENTITY_PATTERN);

        // Only this entry point picks its Action from the video flag; the other call methods each
        // use one fixed action.
        final Action action = video ? Action.VIDEO_CALL : Action.CALL;
        // activeCall is assigned before startCall, so a connection that completes later finds it
        // in onRTCConnectedEvent.
        activeCall = new DefaultOutgoingCall(brarotroGateway, eventBus, callRequest, getSource(callRequest), callOptions, action);
        startCall(callRequest.getToken());
        return (OutgoingCall) activeCall;
    }

    /**
     * Creates a new outgoing Conversations call.
     * Requires RECORD_AUDIO permission and, for video calls, CAMERA permission.
     */
    public OutgoingCall callConversations(CallConversationsRequest callRequest, CallOptions callOptions) throws IllegalStatusException, MissingPermissionsException {
        final boolean video = callOptions != null && callOptions.isVideo();
        // This call type's destination is not checked against any pattern.
        validate(callRequest, video);

        activeCall = new DefaultOutgoingCall(brarotroGateway, eventBus, callRequest, getSource(callRequest), callOptions, Action.CONVERSATIONS_CALL);
        startCall(callRequest.getToken());
        return (OutgoingCall) activeCall;
    }

    /**
     * Creates a new outgoing call to a dynamic destination.
     * Requires RECORD_AUDIO permission and, for video calls, CAMERA permission.
     */
    public OutgoingCall callDynamicDestination(CallDynamicDestinationRequest callRequest, CallOptions callOptions) throws IllegalStatusException, MissingPermissionsException {
        final boolean video = callOptions != null && callOptions.isVideo();
        validate(callRequest, video);

        activeCall = new DefaultOutgoingCall(brarotroGateway, eventBus, callRequest, getSource(callRequest), callOptions, Action.DYNAMIC_DESTINATION_CALL);
        startCall(callRequest.getToken());
        return (OutgoingCall) activeCall;
    }

    /**
     * Creates a new outgoing call to a phone number.
     * Requires RECORD_AUDIO permission.
     */
    public OutgoingCall callPhoneNumber(CallRequest callRequest, CallPhoneNumberOptions callPhoneNumberOptions) throws IllegalStatusException, MissingPermissionsException {
        // Phone calls never check CAMERA, and the destination may contain only digits and plus
        // signs.
        validate(callRequest, false, PHONE_NUMBER_PATTERN);
        activeCall = new DefaultOutgoingCall(brarotroGateway, eventBus, callRequest, getSource(callRequest), callPhoneNumberOptions, Action.PSTN_CALL);
        startCall(callRequest.getToken());
        return (OutgoingCall) activeCall;
    }

    /**
     * Creates a new outgoing call to a SIP endpoint.
     * Requires RECORD_AUDIO permission and, for video calls, CAMERA permission.
     */
    public OutgoingCall callSIP(CallRequest callRequest, CallOptions callOptions) throws IllegalStatusException, MissingPermissionsException {
        final boolean video = callOptions != null && callOptions.isVideo();
        // SIP destinations are checked against the same identity pattern as registered endpoints.
        validate(callRequest, video, IDENTITY_PATTERN);

        activeCall = new DefaultOutgoingCall(brarotroGateway, eventBus, callRequest, getSource(callRequest), callOptions, Action.SIP_CALL);
        startCall(callRequest.getToken());
        return (OutgoingCall) activeCall;
    }

    /**
     * Protected so that a subclass can connect on construction, as ActiveConnectionBrarotroRTC
     * does.
     */
    protected void connect(JwtToken jwtToken) {
        brarotroGateway.connect(jwtToken);
    }

    protected void connectWithTimeout(JwtToken jwtToken) {
        brarotroGateway.connectWithTimeout(jwtToken);
    }

    /**
     * Disconnects from the Brarotro services.
     */
    public void disconnect() {
        // This method itself leaves activeCall and activeConference unchanged.
        brarotroGateway.disconnect();
    }

    /**
     * Returns an active {@link Call}.
     */
    public Call getActiveCall() {
        return activeCall;
    }

    /**
     * Returns an active {@link Conference}.
     */
    public Conference getActiveConference() {
        return activeConference;
    }

    /**
     * Returns an active {@link ConferenceInvite}.
     */
    public ConferenceInvite getActiveConferenceInvite() {
        return activeConferenceInvite;
    }

    /**
     * Handles an incoming conference invite. The default implementation returns null.
     */
    public ConferenceInvite handleConferenceInvite(Map<String, String> data, Context context, ConferenceInviteEventListener conferenceInviteEventListener) {
        return null;
    }

    /**
     * Handles an incoming call. The default implementation does nothing.
     */
    public void handleIncomingCall(Map<String, String> data, IncomingCallEventListener incomingCallEventListener, Context context) {
    }

    /**
     * Returns true if the application is connected to Brarotro services.
     */
    public boolean isConnected() {
        return brarotroGateway.isConnected();
    }

    /**
     * Joins an active {@link Conference}.
     * Requires RECORD_AUDIO permission.
     */
    public Conference joinConference(ConferenceRequest conferenceRequest, ConferenceOptions conferenceOptions) throws IllegalStatusException, MissingPermissionsException {
        validate(conferenceRequest);

        // The local participant is built from the request token before startConference runs, so
        // the conference object is complete when the join event is posted.
        activeConference = new DefaultConference(brarotroGateway, eventBus, conferenceRequest, conferenceOptions, getSource(conferenceRequest, conferenceOptions));
        startConference(conferenceRequest.getToken());
        return activeConference;
    }

    @Subscribe
    public void onRTCConferenceInviteAcceptedEvent(ConferenceInfoEvent conferenceInfoEvent) {
        LOGGER.info(String.format("[BRAROTRO RTC] Received %s", conferenceInfoEvent));
        activeConference = conferenceInfoEvent.getConference();
        activeConferenceInvite = null;
        startConference(conferenceInfoEvent.getToken());
    }

    @Subscribe
    public void onRTCConferenceInviteDeclinedEvent(ConferenceClosedEvent conferenceClosedEvent) {
        LOGGER.info(String.format("[BRAROTRO RTC] Received %s", conferenceClosedEvent));
        activeConferenceInvite = null;
    }

    @Subscribe
    public void onRTCConferenceInviteExpiredEvent(ConferenceInviteExpiredEvent conferenceInviteExpiredEvent) {
        LOGGER.info(String.format("[BRAROTRO RTC] Received %s", conferenceInviteExpiredEvent));
        activeConferenceInvite = null;
    }

    @Subscribe
    public void onRTCConnectedEvent(RTCConnectedEvent rtcConnectedEvent) {
        // Runs after every connection, including one opened at construction. If nothing is active,
        // no event is posted. A call takes precedence over a conference when both are set.
        LOGGER.info(String.format("[BRAROTRO RTC] Received %s", rtcConnectedEvent));
        if (activeCall != null) {
            eventBus.post(new RTCStartCallEvent());
        } else if (activeConference != null) {
            eventBus.post(new ConferenceJoinedEvent());
        }
    }

    @Subscribe
    public void onRTCErrorEvent(RTCErrorEvent rtcErrorEvent) {
        LOGGER.warn(String.format("[BRAROTRO RTC] Received %s", rtcErrorEvent));
        activeCall = null;
    }

    @Subscribe
    public void onRTCHangupEvent(RTCHangupEvent rtcHangupEvent) {
        LOGGER.info(String.format("[BRAROTRO RTC] Received %s", rtcHangupEvent));
        activeCall = null;
    }

    @Subscribe
    public void onRTCIncomingCallEvent(RTCIncomingCallEvent rtcIncomingCallEvent) {
        LOGGER.info(String.format("[BRAROTRO RTC] Received %s", rtcIncomingCallEvent));
        // A repeat of signalling for the call already held, matched by id, only updates that
        // call's remote description and creates no second call. Any other id replaces activeCall,
        // even when a different call is active.
        if (activeCall != null && activeCall.id().equals(rtcIncomingCallEvent.getCallId())) {
            LOGGER.warn("Call is already initialized.");
            final DefaultIncomingCall defaultIncomingCall = (DefaultIncomingCall) activeCall;
            defaultIncomingCall.setRemoteDescription(rtcIncomingCallEvent.getSessionDescription());
            return;
        }
        // Uses the instance context set through setContext, not a per-request context.
        final IncomingCallEvent incomingCallEvent = EventFactory.incomingCall(rtcIncomingCallEvent, brarotroGateway, context, eventBus);
        activeCall = incomingCallEvent.getIncomingCall();
        if (incomingCallEventListener != null) {
            incomingCallEventListener.onIncomingCall(incomingCallEvent);
        }
    }

    @Subscribe
    public void onRTCLeftConferenceEvent(ConferenceErrorEvent conferenceErrorEvent) {
        LOGGER.info(String.format("[BRAROTRO RTC] Received %s", conferenceErrorEvent));
        activeConference = null;
    }

    @Subscribe
    public void onRTCReconnectingEvent(RTCReconnectingEvent rtcReconnectingEvent) {
        // A reconnect ends whatever is active rather than resuming it. A call receives an
        // RTCHangupEvent with EC_CONNECTION_ERROR, which onRTCHangupEvent turns into activeCall =
        // null. Otherwise a conference receives a ConferenceErrorEvent, which
        // onRTCLeftConferenceEvent clears.
        LOGGER.info(String.format("[BRAROTRO RTC] Received %s", rtcReconnectingEvent));
        if (activeCall != null) {
            eventBus.post(new RTCHangupEvent(ErrorCode.EC_CONNECTION_ERROR));
        } else if (activeConference != null) {
            eventBus.post(new ConferenceErrorEvent(ErrorCode.EC_CONNECTION_ERROR));
        }
    }

    /**
     * Must be called before incoming calls arrive, since onRTCIncomingCallEvent passes this
     * context to EventFactory.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}

package com.brarotro.webrtc.sdk.api;

import android.content.Context;

import com.brarotro.webrtc.sdk.api.annotations.Beta;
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
import com.brarotro.webrtc.sdk.api.conference.options.ConferenceOptions;
import com.brarotro.webrtc.sdk.api.event.ConferenceInviteEventListener;
import com.brarotro.webrtc.sdk.api.event.EventListener;
import com.brarotro.webrtc.sdk.api.event.IncomingCallEventListener;
import com.brarotro.webrtc.sdk.api.event.rtc.EnablePushNotificationResult;
import com.brarotro.webrtc.sdk.api.exception.IllegalStatusException;
import com.brarotro.webrtc.sdk.api.exception.MissingPermissionsException;
import com.brarotro.webrtc.sdk.impl.ActiveConnectionBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.DefaultBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.PushBrarotroRTC;
import com.brarotro.webrtc.sdk.impl.fcm.PushRegistrationService;

import java.util.Map;

/**
 * Static facade. Every method forwards to one shared instance, which is push-based until
 * registerForActiveConnection swaps it.
 */
public class BrarotroRTC {

    /**
     * Starts as the push-based implementation and is replaced at most once. Every method below
     * reaches whichever instance is current at the time of the call.
     */
    private static DefaultBrarotroRTC instance = new PushBrarotroRTC();

    /**
     * Creates an outgoing call with default call options.
     *
     * @param callRequest request with data for outgoing call.
     * @return {@link OutgoingCall} instance.
     */
    public static OutgoingCall call(CallRequest callRequest) throws IllegalStatusException, MissingPermissionsException {
        // The one-argument overloads build a fresh default options object on every call rather
        // than sharing one.
        return instance.call(callRequest, CallOptions.builder().build());
    }

    /**
     * Creates an outgoing call with the given call options.
     *
     * @param callRequest request with data for outgoing call.
     * @param callOptions options for this call.
     * @return {@link OutgoingCall} instance.
     */
    public static OutgoingCall call(CallRequest callRequest, CallOptions callOptions) throws IllegalStatusException, MissingPermissionsException {
        return instance.call(callRequest, callOptions);
    }

    /**
     * Creates an outgoing Conversations call with default call options.
     *
     * @param callConversationsRequest request with data for outgoing call.
     * @return {@link OutgoingCall} instance
     */
    public static OutgoingCall callConversations(CallConversationsRequest callConversationsRequest) throws IllegalStatusException, MissingPermissionsException {
        return instance.callConversations(callConversationsRequest, CallOptions.builder().build());
    }

    /**
     * Creates an outgoing Conversations call with the given call options.
     *
     * @param callConversationsRequest request with data for outgoing call.
     * @param callOptions              options for this call.
     * @return {@link OutgoingCall} instance
     */
    public static OutgoingCall callConversations(CallConversationsRequest callConversationsRequest, CallOptions callOptions) throws IllegalStatusException, MissingPermissionsException {
        return instance.callConversations(callConversationsRequest, callOptions);
    }

    /**
     * Creates an outgoing SIP call with default call options.
     *
     * @param callRequest Outgoing call request instance.
     * @return {@link OutgoingCall} instance.
     */
    public static OutgoingCall callSIP(CallRequest callRequest) throws IllegalStatusException, MissingPermissionsException {
        return instance.callSIP(callRequest, CallOptions.builder().build());
    }

    /**
     * Creates an outgoing SIP call with the given call options.
     *
     * @param callRequest Outgoing call request instance.
     * @param callOptions options for this call.
     * @return {@link OutgoingCall} instance.
     */
    public static OutgoingCall callSIP(CallRequest callRequest, CallOptions callOptions) throws IllegalStatusException, MissingPermissionsException {
        return instance.callSIP(callRequest, callOptions);
    }

    /**
     * Creates an outgoing call to a dynamic destination with default call options.
     *
     * @param dynamicDestinationRequest dynamic destination outgoing call request instance.
     * @return {@link OutgoingCall} instance.
     */
    public static OutgoingCall callDynamicDestination(CallDynamicDestinationRequest dynamicDestinationRequest) throws IllegalStatusException, MissingPermissionsException {
        // Same default-options pattern as call: a new CallOptions is built on each call.
        return instance.callDynamicDestination(dynamicDestinationRequest, CallOptions.builder().build());
    }

    /**
     * Creates an outgoing call to a dynamic destination with the given call options.
     *
     * @param dynamicDestinationRequest dynamic destination outgoing call request instance.
     * @param callOptions               options for this call.
     * @return {@link OutgoingCall} instance.
     */
    public static OutgoingCall callDynamicDestination(CallDynamicDestinationRequest dynamicDestinationRequest, CallOptions callOptions) throws IllegalStatusException, MissingPermissionsException {
        return instance.callDynamicDestination(dynamicDestinationRequest, callOptions);
    }

    /**
     * Creates an outgoing call to a phone number with default phone number options.
     *
     * @param callRequest Outgoing call request instance.
     * @return {@link OutgoingCall} instance.
     */
    public static OutgoingCall callPhoneNumber(CallRequest callRequest) throws IllegalStatusException, MissingPermissionsException {
        // Phone-number calls take CallPhoneNumberOptions, not CallOptions, so their defaults are
        // built separately.
        return instance.callPhoneNumber(callRequest, CallPhoneNumberOptions.builder().build());
    }

    /**
     * Creates an outgoing call to a phone number with the given options.
     *
     * @param callRequest Outgoing call request instance.
     * @param callOptions options for this call.
     * @return {@link OutgoingCall} instance.
     */
    public static OutgoingCall callPhoneNumber(CallRequest callRequest, CallPhoneNumberOptions callOptions) throws IllegalStatusException, MissingPermissionsException {
        return instance.callPhoneNumber(callRequest, callOptions);
    }

    /**
     * Joins a conference with default conference options.
     *
     * @param conferenceRequest request with data for the conference.
     * @return {@link Conference} instance.
     */
    @Beta
    public static Conference joinConference(ConferenceRequest conferenceRequest) throws IllegalStatusException, MissingPermissionsException {
        // Conference joins use ConferenceOptions defaults, built fresh on each call.
        return instance.joinConference(conferenceRequest, ConferenceOptions.builder().build());
    }

    /**
     * Joins a conference with the given conference options.
     *
     * @param conferenceRequest request with data for the conference.
     * @param conferenceOptions options for this conference.
     * @return {@link Conference} instance.
     */
    @Beta
    public static Conference joinConference(ConferenceRequest conferenceRequest, ConferenceOptions conferenceOptions) throws IllegalStatusException, MissingPermissionsException {
        return instance.joinConference(conferenceRequest, conferenceOptions);
    }

    /**
     * Returns the active call.
     *
     * @return {@link Call} instance.
     */
    public static Call getActiveCall() {
        return instance.getActiveCall();
    }

    /**
     * Returns the active conference.
     *
     * @return {@link Conference} instance.
     */
    public static Conference getActiveConference() {
        return instance.getActiveConference();
    }

    /**
     * Returns the active conference invite.
     *
     * @return {@link ConferenceInvite} instance.
     */
    public static ConferenceInvite getActiveConferenceInvite() {
        return instance.getActiveConferenceInvite();
    }

    /**
     * Handles a conference invite from push data and registers the given listener.
     *
     * @see #isConferenceInvite(Map)
     *
     * @return {@link ConferenceInvite} instance.
     */
    public static ConferenceInvite handleConferenceInvite(Map<String, String> data, Context context, ConferenceInviteEventListener conferenceInviteEventListener) {
        // Whatever the current instance returns is passed through unchanged, null included.
        return instance.handleConferenceInvite(data, context, conferenceInviteEventListener);
    }

    /**
     * Handles an incoming call from push data and registers the given listener.
     *
     * @see #isIncomingCall(Map)
     */
    public static void handleIncomingCall(Map<String, String> data, Context context, IncomingCallEventListener incomingCallEventListener) {
        // The instance method takes the listener before the context, which is the reverse of this
        // method's parameter order.
        instance.handleIncomingCall(data, incomingCallEventListener, context);
    }

    /**
     * Checks if push data is for a conference invite.
     *
     * @return true if {@code data} is for conference invite.
     */
    public static boolean isConferenceInvite(Map<String, String> data) {
        // Null data gives false instead of throwing. parseBoolean accepts only "true", ignoring
        // case: "TRUE" gives true, while "yes", "1" or a missing key give false.
        if (data == null) {
            return false;
        }
        return Boolean.parseBoolean(data.get("BrarotroRTCConference"));
    }

    /**
     * Checks if push data is for an incoming call.
     *
     * @return true if {@code data} is for call.
     */
    public static boolean isIncomingCall(Map<String, String> data) {
        // Same rule for the "BrarotroRTCCall" flag: null data, a missing key or any value other
        // than "true" (ignoring case) gives false.
        if (data == null) {
            return false;
        }
        return Boolean.parseBoolean(data.get("BrarotroRTCCall"));
    }

    /**
     * Replaces the push-based instance with an active-connection instance.
     */
    public static void registerForActiveConnection(String token, Context context, IncomingCallEventListener incomingCallEventListener) {
        // Only a push-based instance is replaced. Once an active-connection instance is in place,
        // later calls are ignored, including any new token, context or listener.
        if (instance instanceof PushBrarotroRTC) {
            instance = new ActiveConnectionBrarotroRTC(token, context, incomingCallEventListener);
        }
    }

    /**
     * Registers this device for push notifications of the user the token authenticates.
     *
     * @param token              token used for authentication.
     * @param context            context.
     */
    public static void enablePushNotification(String token, Context context) {
        // Same as the three-argument form, with no result listener.
        enablePushNotification(token, context, null);
    }

    /**
     * Registers this device for push notifications of the user the token authenticates.
     *
     * @param token                        token used for authentication.
     * @param context                      context.
     * @param enablePushNotificationResult listener for the registration result, may be null.
     */
    public static void enablePushNotification(String token, Context context, EventListener<EnablePushNotificationResult> enablePushNotificationResult) {
        // The context goes to the instance current at this moment, before push registration
        // starts.
        instance.setContext(context);
        PushRegistrationService.registerForPush(token, context, enablePushNotificationResult);
    }

    /**
     * Unregisters this device from push notifications of the user the token authenticates.
     *
     * @param token              token used for authentication.
     * @param context            context.
     */
    public static void disablePushNotification(String token, Context context) {
        // Unlike enablePushNotification, this leaves the instance's context unchanged.
        PushRegistrationService.unregisterFromPush(token, context);
    }

}

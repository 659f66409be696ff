/*
 * Serialises signalling messages for the gateway into JSON strings, one static builder per message
 * kind. Each builder fills a JSONObject with an "action" key, then adds call or conference
 * identifiers. SDP travels in a nested "description" object holding type and sdp, and candidates
 * travel in a nested "ice" object. Offer messages share buildOfferJson, so both offer variants
 * have the same base layout. Every public builder catches the checked JSONException, logs it and
 * rethrows it as a RuntimeException, so callers get a plain String or an unchecked failure.
 */
package com.brarotro.webrtc.sdk.impl.gateway.message;

import android.os.Build;

import common.core.util.logging.api.Logger;

import com.brarotro.webrtc.sdk.api.call.options.RecordingOptions;
import com.brarotro.webrtc.sdk.impl.call.CallIdentifier;
import com.brarotro.webrtc.sdk.impl.call.MidLabel;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

public final class GatewayMessages {

    private static final Logger log = Logger.getLogger(GatewayMessages.class.getName());

    /**
     * The private constructor keeps the class uninstantiable; it only offers static builders.
     */
    private GatewayMessages() {
    }

    /**
     * Keyed by callId alone, with no correlationId, unlike call_response or hangup. The digit and
     * the duration are sent exactly as given, without any range or format check.
     */
    public static String dtmfInfo(CallIdentifier callIdentifier, String digit, int duration) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "dtmf_info");
            object.put("callId", callIdentifier.getCallId());
            object.put("digit", digit);
            object.put("duration", duration);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Accepting sends an SDP answer nested as description {type: "answer", sdp}. declineCall
     * shares the "call_response" action but differs in status and sends no description.
     */
    public static String acceptCall(CallIdentifier identifier, String sdpAnswer) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "call_response");
            object.put("callId", identifier.getCallId());
            object.put("correlationId", identifier.getCorrelationId());
            object.put("status", "accept");

            JSONObject rtcDescription = new JSONObject();
            rtcDescription.put("type", "answer");
            rtcDescription.put("sdp", sdpAnswer);
            object.put("description", rtcDescription);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller picks the action string, so one offer layout serves several call kinds. Only
     * JSONException is caught here, and other exceptions from buildOfferJson pass through
     * unchanged.
     */
    public static String buildOffer(String offerAction, CallIdentifier callIdentifier, String destination,
                                    String sdpOffer, Map<String, String> customData, RecordingOptions recordingOptions) {
        try {
            return buildOfferJson(offerAction, callIdentifier, destination, sdpOffer, customData, recordingOptions).toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    public static String buildOfferFrom(String offerAction, CallIdentifier callIdentifier, String destination,
                                        String sdpOffer, String from, RecordingOptions recordingOptions, boolean viber) {
        try {
            // Null customData makes buildOfferJson omit the "customData" key. The "from" and
            // "viber" keys are then added on top of the shared offer layout.
            JSONObject object = buildOfferJson(offerAction, callIdentifier, destination, sdpOffer, null, recordingOptions);
            object.put("from", from);
            object.put("viber", viber);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Carries no callId or correlationId, only the invited identity and the conference it names.
     */
    public static String conferenceInvite(String identity, String conferenceId) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "conference_invite");
            object.put("conferenceId", conferenceId);
            object.put("identity", identity);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Declares JSONException instead of catching it, so both offer builders wrap failures the same
     * way. Optional parts are left out entirely when their argument is null, not sent as JSON
     * null. For example, RecordingOptions with audio true and video false adds "recording":
     * {"audio": true, "video": false}, while null options add no "recording" key.
     */
    private static JSONObject buildOfferJson(String offerAction, CallIdentifier callIdentifier, String destination, String sdpOffer,
                                             Map<String, String> customData, RecordingOptions recordingOptions) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("action", offerAction);
        object.put("callId", callIdentifier.getCallId());
        object.put("correlationId", callIdentifier.getCorrelationId());
        object.put("destination", destination);

        if (customData != null) {
            // The map's string entries become the fields of a nested object. An empty map yields
            // "customData": {}, which is still sent because only null skips the key.
            JSONObject customDataJson = new JSONObject(customData);
            object.put("customData", customDataJson);
        }

        JSONObject rtcDescription = new JSONObject();
        // The description type is fixed to "offer" here, whereas updateCall and the
        // video-conference builders take the type from the caller.
        rtcDescription.put("type", "offer");
        rtcDescription.put("sdp", sdpOffer);
        object.put("description", rtcDescription);

        if (recordingOptions != null) {
            JSONObject recording = new JSONObject();
            recording.put("audio", recordingOptions.isAudio());
            recording.put("video", recordingOptions.isVideo());
            object.put("recording", recording);
        }

        return object;
    }

    /**
     * Declining sends only the identifiers and status "decline", with no SDP.
     */
    public static String declineCall(CallIdentifier callIdentifier) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "call_response");
            object.put("callId", callIdentifier.getCallId());
            object.put("correlationId", callIdentifier.getCorrelationId());
            object.put("status", "decline");

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Describes the client device rather than a call, so it carries no identifiers. The base
     * objects are parsed from literal JSON text and then extended with put.
     */
    public static String deviceInfo() {
        try {
            JSONObject infoObject = new JSONObject("{\"action\": \"device_info\"}");

            JSONObject sdkObject = new JSONObject("{\"type\": \"android\"}");
            sdkObject.put("version", "1.11.16");

            JSONObject deviceObject = new JSONObject();
            deviceObject.put("manufacturer", Build.MANUFACTURER);
            deviceObject.put("model", Build.MODEL);
            // SDK_INT is the numeric Android API level, so this "version" is a number, while the
            // SDK "version" above is a string.
            deviceObject.put("version", Build.VERSION.SDK_INT);

            infoObject.put("sdk", sdkObject);
            infoObject.put("device", deviceObject);

            return infoObject.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    public static String hangup(CallIdentifier callIdentifier) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "hangup");
            object.put("callId", callIdentifier.getCallId());
            object.put("correlationId", callIdentifier.getCorrelationId());

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the three fields of the WebRTC IceCandidate. sdpMLineIndex is written as an integer,
     * and sdpMid is written as given.
     */
    public static String iceCandidate(CallIdentifier callIdentifier, IceCandidate iceCandidate) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "ice_candidate");
            object.put("callId", callIdentifier.getCallId());
            object.put("correlationId", callIdentifier.getCorrelationId());

            JSONObject candidate = new JSONObject();
            candidate.put("candidate", iceCandidate.sdp);
            candidate.put("sdpMid", iceCandidate.sdpMid);
            candidate.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);

            object.put("ice", candidate);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * A variant of iceCandidate that takes a raw callId, a caller-chosen action and an optional
     * type, and sends no correlationId. A null type omits the "type" key instead of sending null.
     */
    public static String iceCandidateAction(String callId, IceCandidate iceCandidate, String action, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", action);
            object.put("callId", callId);

            if (type != null) {
                object.put("type", type);
            }

            JSONObject candidate = new JSONObject();
            candidate.put("candidate", iceCandidate.sdp);
            candidate.put("sdpMid", iceCandidate.sdpMid);
            candidate.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);

            object.put("ice", candidate);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * The content map is nested as a JSON object under "content". The type string is passed
     * through without validation, so the two together define the info payload.
     */
    public static String info(String type, Map<String, Object> content, CallIdentifier callIdentifier) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "info");
            object.put("callId", callIdentifier.getCallId());
            object.put("correlationId", callIdentifier.getCorrelationId());
            object.put("type", type);
            object.put("content", new JSONObject(content));

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * The join offer is sent together with the initial mute state, as a top-level "muted" flag
     * next to the description.
     */
    public static String joinConference(String callId, String conferenceId, String localSdpOffer, boolean muted) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "join_conference");
            object.put("callId", callId);
            object.put("conferenceId", conferenceId);

            JSONObject rtcDescription = new JSONObject();
            rtcDescription.put("type", "offer");
            rtcDescription.put("sdp", localSdpOffer);

            object.put("description", rtcDescription);
            object.put("muted", muted);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same "ice_candidate" action as iceCandidate, but the ice object holds only
     * "completed": true in place of candidate fields. The two messages differ only in that nested
     * object.
     */
    public static String iceCompleted(CallIdentifier callIdentifier) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "ice_candidate");
            object.put("callId", callIdentifier.getCallId());
            object.put("correlationId", callIdentifier.getCorrelationId());

            JSONObject candidate = new JSONObject();
            candidate.put("completed", true);

            object.put("ice", candidate);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * The counterpart of iceCandidateAction for the completed marker: a caller-chosen action, a
     * raw callId and a type that is added only when non-null.
     */
    public static String iceCompletedAction(String callId, String action, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", action);
            object.put("callId", callId);

            if (type != null) {
                object.put("type", type);
            }

            JSONObject candidate = new JSONObject();
            candidate.put("completed", true);

            object.put("ice", candidate);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Identified by callId alone; no conference id is sent.
     */
    public static String leaveConference(String callId) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "leave_conference");
            object.put("callId", callId);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Toggles mute for a conference without renegotiating media, so no description is attached.
     */
    public static String muteConference(String callId, String conferenceId, boolean muted) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "mute_conference");
            object.put("callId", callId);
            object.put("conferenceId", conferenceId);
            object.put("muted", muted);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds a "labels" array with one object per MidLabel, in array order, pairing the media
     * section's mid with its description name. For example, two labels produce a two-element
     * array, and an empty array yields "labels": []. A null midLabels array fails in the loop with
     * an exception that is not caught here, since only JSONException is handled.
     */
    public static String publishVideoConference(CallIdentifier callIdentifier, String conferenceId, String sdpOffer, MidLabel[] midLabels, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "publish_video_conference");
            object.put("callId", callIdentifier.getCallId());
            object.put("conferenceId", conferenceId);

            JSONObject rtcDescription = new JSONObject();
            rtcDescription.put("type", type);
            rtcDescription.put("sdp", sdpOffer);

            object.put("description", rtcDescription);

            JSONArray mediaLabels = new JSONArray();
            for (MidLabel label : midLabels) {
                JSONObject labelObject = new JSONObject();
                labelObject.put("mid", label.getMid());
                labelObject.put("description", label.getDescription().getName());
                mediaLabels.put(labelObject);
            }

            object.put("labels", mediaLabels);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Like publishVideoConference but without the labels array; the description type comes from
     * the caller.
     */
    public static String startVideoConference(CallIdentifier callIdentifier, String conferenceId, String sdpOffer, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "start_video_conference");
            object.put("callId", callIdentifier.getCallId());
            object.put("conferenceId", conferenceId);

            JSONObject rtcDescription = new JSONObject();
            rtcDescription.put("type", type);
            rtcDescription.put("sdp", sdpOffer);

            object.put("description", rtcDescription);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the callId is sent, with no conference id or description.
     */
    public static String unpublishVideoConference(CallIdentifier callIdentifier) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "unpublish_video_conference");
            object.put("callId", callIdentifier.getCallId());

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

    /**
     * Renegotiates an existing call, keeping both identifiers. The description type comes from the
     * caller instead of being fixed to "offer".
     */
    public static String updateCall(CallIdentifier callIdentifier, String sdpOffer, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("action", "update_call");
            object.put("callId", callIdentifier.getCallId());
            object.put("correlationId", callIdentifier.getCorrelationId());

            JSONObject rtcDescription = new JSONObject();
            rtcDescription.put("type", type);
            rtcDescription.put("sdp", sdpOffer);
            object.put("description", rtcDescription);

            return object.toString();
        } catch (JSONException e) {
            String message = String.format("Creating JSON object failed with error: %s", e.getMessage());
            log.error(message);
            throw new RuntimeException(e);
        }
    }

}

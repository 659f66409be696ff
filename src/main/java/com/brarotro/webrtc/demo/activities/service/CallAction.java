/*
 * Names the call events the app sends to ActiveCallService, each tied to the intent action string
 * that carries it. fromValue maps an action back to its constant and returns null for an unknown
 * string, which the service treats as nothing to do.
 */
package com.brarotro.webrtc.demo.activities.service;

public enum CallAction {

    INCOMING_CALL_START("incoming_call_start"),
    INCOMING_CALL_DECLINED("incoming_call_declined"),
    INCOMING_CALL_ACCEPTED("incoming_call_accepted"),

    OUTGOING_CALL_START("outgoing_call_start"),
    CALL_RINGING("call_ringing"),
    CALL_EARLY_MEDIA("call_early_media"),
    CALL_ESTABLISHED("call_established"),
    CALL_FINISHED("call_finished");

    private final String value;

    CallAction(final String value) {
        this.value = value;
    }

    /**
     * Scans every constant; value.equals(null) is false, so a null action gives null instead of
     * throwing.
     */
    public static CallAction fromValue(String value) {

        for (CallAction callAction : values()) {

            if (callAction.getValue().equals(value)) {

                return callAction;

            }

        }

        return null;
    }

    public String getValue() {
        return value;
    }

}

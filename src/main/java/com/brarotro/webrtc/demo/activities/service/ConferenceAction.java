/*
 * Names the conference events sent to ActiveConferenceService and ties each one to the intent
 * action string that carries it. fromValue maps an action back to its constant by scanning every
 * value. For an unknown or null string it returns null, and the service then returns without
 * acting.
 */
package com.brarotro.webrtc.demo.activities.service;

public enum ConferenceAction {

    CONFERENCE_INVITE_RECEIVED("conference_invite_received"),
    CONFERENCE_INVITE_EXPIRED("conference_invite_expired"),
    CONFERENCE_INVITE_ACCEPTED("conference_invite_accepted"),
    CONFERENCE_INVITE_DECLINED("conference_invite_declined"),

    CONFERENCE_CALL_START("conference_call_start"),
    JOINED_CONFERENCE("joined_conference"),
    USER_JOINED_CONFERENCE("user_joined_conference"),
    USER_LEFT_CONFERENCE("user_left_conference"),
    LEFT_CONFERENCE("left_conference");

    private final String value;

    ConferenceAction(final String value) {
        this.value = value;
    }

    /**
     * Compares each constant's own non-null value against the argument, so a null argument matches
     * nothing rather than throwing.
     */
    public static ConferenceAction fromValue(String value) {

        for (ConferenceAction conferenceAction : values()) {

            if (conferenceAction.getValue().equals(value)) {

                return conferenceAction;

            }

        }

        return null;
    }

    public String getValue() {
        return value;
    }

}

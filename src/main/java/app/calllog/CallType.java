/*
 * The kinds of call kept in the log, stored by constant name.
 */
package app.calllog;

public enum CallType {
    WEBRTC,
    PSTN,
    CONVERSATIONS,
    CONFERENCE,
    SIP
}

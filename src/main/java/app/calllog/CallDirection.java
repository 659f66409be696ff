/*
 * Which way a call went, stored by constant name in the call_log table.
 */
package app.calllog;

public enum CallDirection {

    INCOMING_CALL,
    OUTGOING_CALL,
    UNKNOWN
}

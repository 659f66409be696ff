/*
 * Computes the transceiver direction that stops or resumes receiving media while leaving the
 * sending half as it is.
 */
package com.brarotro.webrtc.sdk.impl.call.media;

import org.webrtc.RtpTransceiver;

public class RtpDirections {

    /**
     * Stopping drops the receive half and resuming restores it: SEND_RECV becomes SEND_ONLY and
     * RECV_ONLY becomes INACTIVE, and back. Any other direction is returned unchanged.
     */
    public static RtpTransceiver.RtpTransceiverDirection flipDirection(RtpTransceiver.RtpTransceiverDirection currentDirection, boolean stopReceiving) {
        // currentDirection must not be null, because equals is called on it.
        if (stopReceiving) {
            if (currentDirection.equals(RtpTransceiver.RtpTransceiverDirection.SEND_RECV)) {
                return RtpTransceiver.RtpTransceiverDirection.SEND_ONLY;
            } else {
                if (currentDirection.equals(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY)) {
                    return RtpTransceiver.RtpTransceiverDirection.INACTIVE;
                } else {
                    // Directions without a receive half already stop receiving, so they pass
                    // through unchanged.
                    return currentDirection;
                }
            }
        }

        // Resuming adds the receive half back. Directions that already receive, such as SEND_RECV,
        // are returned unchanged.
        if (currentDirection.equals(RtpTransceiver.RtpTransceiverDirection.SEND_ONLY)) {
            return RtpTransceiver.RtpTransceiverDirection.SEND_RECV;
        } else {
            if (currentDirection.equals(RtpTransceiver.RtpTransceiverDirection.INACTIVE)) {
                return RtpTransceiver.RtpTransceiverDirection.RECV_ONLY;
            } else {
                return currentDirection;
            }
        }
    }
}

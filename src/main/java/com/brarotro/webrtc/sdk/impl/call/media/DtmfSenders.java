/*
 * Gets a usable DTMF sender from the first audio sender of a peer connection. It throws
 * ActionFailedException with a distinct error code when the connection is missing, when no sender
 * carries an audio track, or when the sender cannot insert tones.
 */
package com.brarotro.webrtc.sdk.impl.call.media;

import com.brarotro.webrtc.sdk.api.ErrorCode;
import com.brarotro.webrtc.sdk.api.exception.ActionFailedException;

import java.util.List;

import org.webrtc.DtmfSender;
import org.webrtc.PeerConnection;
import org.webrtc.RtpSender;

public class DtmfSenders {

    public static DtmfSender createDtmfSender(PeerConnection peerConnection) throws ActionFailedException {
        if (peerConnection == null) {
            throw new ActionFailedException(ErrorCode.NO_PEER_CONNECTION);
        }

        RtpSender audioSender = findAudioSender(peerConnection.getSenders());
        if (audioSender == null) {
            throw new ActionFailedException(ErrorCode.INVALID_DTMF_CONFIG_NO_AUDIO_TRACK);
        }

        DtmfSender dtmfSender = audioSender.dtmf();
        // A present sender can still be unable to insert tones, so canInsertDtmf is checked before
        // returning it.
        if (dtmfSender == null || !dtmfSender.canInsertDtmf()) {
            throw new ActionFailedException(ErrorCode.DTMF_UNAVAILABLE);
        }

        return dtmfSender;
    }

    /**
     * Returns the first sender whose track kind is "audio", skipping senders without a track.
     * Returns null if there is none.
     */
    private static RtpSender findAudioSender(List<RtpSender> senders) {
        for (RtpSender sender : senders) {
            if (sender.track() != null && "audio".equals(sender.track().kind())) {
                return sender;
            }
        }

        return null;
    }
}

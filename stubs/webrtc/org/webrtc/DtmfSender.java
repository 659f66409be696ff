/*
 * Stand-in for the native WebRTC library: checks DTMF tones and timing as the library does, and
 * plays none.
 */
package org.webrtc;

public class DtmfSender {

    private final RtpSender sender;

    DtmfSender(RtpSender sender) {
        this.sender = sender;
    }

    public boolean canInsertDtmf() {
        return sender.track() != null;
    }

    public boolean insertDtmf(String tones, int duration, int interToneGap) {
        return canInsertDtmf() && tones.matches("[0-9A-Da-d*#,]*")
                && duration >= 40 && duration <= 6000 && interToneGap >= 30;
    }
}

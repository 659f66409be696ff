/*
 * Maps an SDK call or conference to the string resource shown as its status, and picks which
 * party's identity to display. Only the status, whether the call is an OutgoingCall, and remote
 * video decide the text.
 */
package app.ui;

import com.brarotro.webrtc.demo.android.R;
import com.brarotro.webrtc.sdk.api.call.Call;
import com.brarotro.webrtc.sdk.api.call.OutgoingCall;
import com.brarotro.webrtc.sdk.api.conference.Conference;

public class CallStatusText {

    public static int getCallStatusRes(Call call) {
        switch (call.status()) {
            case ESTABLISHED:
                return R.string.in_a_call;
            case RINGING:
                // While ringing, the caller sees the ringing label and the callee sees an incoming
                // label chosen by whether the remote side has video.
                return call instanceof OutgoingCall
                        ? R.string.ringing
                        : call.hasRemoteVideo()
                        ? R.string.incoming_video_call
                        : R.string.incoming_audio_call;
            default:
                // For every other status, an outgoing call shows the calling label and an incoming
                // one shows the same labels as RINGING.
                return call instanceof OutgoingCall
                        ? R.string.calling
                        : call.hasRemoteVideo()
                        ? R.string.incoming_video_call
                        : R.string.incoming_audio_call;
        }
    }

    public static int getConferenceStatusRes(Conference conference) {
        switch (conference.status()) {
            case JOINED:
                return R.string.in_a_conference;
            case LEAVING:
                return R.string.leaving_conference;
            case LEFT:
                return R.string.left_conference;
            // Any status besides JOINED, LEAVING and LEFT is shown as joining.
            default:
                return R.string.joining_conference;
        }
    }

    public static String getPeerName(Call call) {
        // For an outgoing call the peer is the destination; otherwise it is the source.
        return (call instanceof OutgoingCall
                ? call.destination()
                : call.source()).getIdentity();
    }
}

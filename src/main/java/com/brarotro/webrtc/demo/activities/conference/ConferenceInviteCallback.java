package com.brarotro.webrtc.demo.activities.conference;

/**
 * Host that switches between the invite and conference views; onDismiss ends this view for good.
 */
public interface ConferenceInviteCallback {
    /**
     * Dismiss view - acts as final state
     * */
    void onDismiss();

    void onScreenShareRequested(int requestCode);

    /**
     * Changes presentation from invite to conference view
     * */
    void onJoinConference(String conferenceId);
}

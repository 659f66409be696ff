/*
 * Describes one conference participant by identity, an optional display name and a muted flag. The
 * shorter constructors default the name to null and muted to false.
 */
package com.brarotro.webrtc.sdk.api.conference;

public class ConferenceUser {

    private final String displayName;
    private final String identity;
    /**
     * This is the only field that can change after construction. DefaultBrarotroRTC starts it as
     * true when the conference options are not audio.
     */
    private boolean muted;

    public ConferenceUser(String identity) {
        this(identity, null, false);
    }

    public ConferenceUser(String identity, String displayName) {
        this(identity, displayName, false);
    }

    public ConferenceUser(String identity, String displayName, boolean muted) {
        this.identity = identity;
        this.displayName = displayName;
        this.muted = muted;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdentity() {
        return identity;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}

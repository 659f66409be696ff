package com.brarotro.webrtc.demo.activities.adapters;

import com.brarotro.webrtc.demo.active.ActiveUser;

import java.util.List;

public interface ActiveUsersCallback {
    /**
     * Implementations receive the list of active users whenever the caller reports a change.
     */
    void onActiveUsersChanged(List<ActiveUser> activeUsers);
}

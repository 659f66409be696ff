/*
 * Receives row taps and long presses; the result of onUserLongClick becomes the long click's
 * handled flag.
 */
package com.brarotro.webrtc.demo.activities.adapters;

import com.brarotro.webrtc.demo.active.ActiveUser;

public interface ActiveUserActionListener {
    boolean onUserLongClick(ActiveUser user);
    void onUserClick(ActiveUser user);
}

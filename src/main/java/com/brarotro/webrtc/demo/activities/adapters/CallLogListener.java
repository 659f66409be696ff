/*
 * Receives the log entry whose call button was tapped in a call log row.
 */
package com.brarotro.webrtc.demo.activities.adapters;

import com.brarotro.webrtc.demo.activities.CallLogEntry;

public interface CallLogListener {
    void onCallFromLog(CallLogEntry log);
}

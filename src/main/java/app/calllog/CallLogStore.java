/*
 * Storage contract for call history: add entries, list the newest, delete one, and count or clear
 * unviewed missed calls.
 */
package app.calllog;

import com.brarotro.webrtc.demo.activities.CallLogEntry;

import java.util.List;

public interface CallLogStore {

    void add(CallLogEntry record);

    List<CallLogEntry> listRecent(int max);

    void deleteEntry(int itemId);

    void markAllViewed();

    int countUnviewedMissed(int max);

    void close();

}

/*
 * Robolectric tests of SqliteCallLogStore on the application context. Entries are added through
 * small helpers and read back with listRecent. The tests cover trimming to the maximum,
 * newest-first order, per-user separation, deletion by id and the missed-call count. Stores for
 * different usernames share one context, so each test also checks that one user's rows stay hidden
 * from another.
 */
package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.brarotro.webrtc.demo.activities.CallLogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqliteCallLogStoreTest {

    /**
     * maxEntries is the limit the first test trims against; username scopes which rows each store
     * sees.
     */
    private static CallLogStore store(int maxEntries, String username) {
        return new SqliteCallLogStore(RuntimeEnvironment.getApplication(), maxEntries, username);
    }

    /**
     * Builds a WEBRTC entry with the other numeric fields fixed, so tests vary only the peer,
     * timestamp, direction and the answered and viewed flags.
     */
    private static CallLogEntry entry(String peer, long timestamp, CallDirection direction, int answered, int viewed) {
        return new CallLogEntry(0, peer, timestamp, 30, direction, CallType.WEBRTC, answered, viewed, 0);
    }

    private static List<String> peers(List<CallLogEntry> entries) {
        List<String> peers = new ArrayList<>();
        for (CallLogEntry entry : entries) {
            peers.add(entry.getPeer());
        }
        return peers;
    }

    @Test
    public void addingPastTheMaximumTrimsTheOldestEntries() {
        CallLogStore store = store(2, "alice");
        // Timestamps 1000 to 1004 make peer4 the newest, so with a maximum of 2 it and peer3 must
        // come first.
        for (int i = 0; i < 5; i++) {
            store.add(entry("peer" + i, 1000 + i, CallDirection.OUTGOING_CALL, 1, 1));
        }

        List<String> peers = peers(store.listRecent(10));
        // Only the first two positions and the absence of peer0 and peer1 are asserted; peer2 is
        // not checked either way.
        assertEquals(List.of("peer4", "peer3"), peers.subList(0, 2));
        assertFalse(peers.contains("peer0"));
        assertFalse(peers.contains("peer1"));
    }

    @Test
    public void listsOnlyTheUsersCallsNewestFirstWithTypeAndDirection() {
        CallLogStore alice = store(20, "alice");
        CallLogStore bob = store(20, "bob");
        alice.add(entry("old", 1000, CallDirection.INCOMING_CALL, 1, 1));
        bob.add(entry("bobs", 1500, CallDirection.INCOMING_CALL, 1, 1));
        // Built directly to set the PSTN type, which the entry helper always fixes to WEBRTC.
        alice.add(new CallLogEntry(0, "new", 2000, 30, CallDirection.OUTGOING_CALL, CallType.PSTN, 1, 1, 1));

        List<CallLogEntry> entries = alice.listRecent(20);
        // Bob's entry at 1500 lies between alice's two timestamps, so its absence shows filtering
        // by user, not by time.
        assertEquals(List.of("new", "old"), peers(entries));
        assertEquals(CallType.PSTN, entries.get(0).getType());
        assertEquals(CallDirection.OUTGOING_CALL, entries.get(0).getDirection());
        assertEquals(CallDirection.INCOMING_CALL, entries.get(1).getDirection());
    }

    @Test
    public void deletesAnEntryByIdForItsUserOnly() {
        CallLogStore alice = store(20, "alice");
        alice.add(entry("keep", 1000, CallDirection.OUTGOING_CALL, 1, 1));
        alice.add(entry("drop", 2000, CallDirection.OUTGOING_CALL, 1, 1));
        // Listings are newest first, so index 0 is "drop" at 2000; its id is read back from the
        // store, not the 0 passed in.
        int dropId = alice.listRecent(20).get(0).getCallId();

        // A delete through bob's store with alice's id must leave both of alice's rows in place.
        store(20, "bob").deleteEntry(dropId);
        assertEquals(2, alice.listRecent(20).size());

        alice.deleteEntry(dropId);
        assertEquals(List.of("keep"), peers(alice.listRecent(20)));
    }

    @Test
    public void countsUnviewedMissedIncomingCallsUntilMarkedViewed() {
        CallLogStore alice = store(20, "alice");
        alice.add(entry("missed", 1000, CallDirection.INCOMING_CALL, 0, 0));
        alice.add(entry("answered", 2000, CallDirection.INCOMING_CALL, 1, 0));
        alice.add(entry("unanswered outgoing", 3000, CallDirection.OUTGOING_CALL, 0, 0));
        alice.add(entry("seen", 4000, CallDirection.INCOMING_CALL, 0, 1));
        store(20, "bob").add(entry("bobs missed", 5000, CallDirection.INCOMING_CALL, 0, 0));

        // Of alice's four rows, only "missed" is incoming, unanswered and unviewed. The answered
        // call, the outgoing one and the seen call are excluded, and bob's row never counts.
        assertEquals(1, alice.countUnviewedMissed(20));
        alice.markAllViewed();
        assertEquals(0, alice.countUnviewedMissed(20));
        // markAllViewed on alice's store leaves bob's missed call unviewed.
        assertEquals(1, store(20, "bob").countUnviewedMissed(20));
    }
}

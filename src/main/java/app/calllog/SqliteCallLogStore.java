/*
 * Keeps a capped call history for each user in the call_log table. Every query, update and delete
 * is filtered by the username given to the constructor, so several accounts share one table
 * without seeing each other's rows. add trims the oldest rows through listRecent and deleteEntry
 * before it inserts. markAllViewed and countUnviewedMissed share one filter, unanswered and
 * unviewed incoming calls, so the first clears what the second counts. Enums are written with
 * name() and read back with valueOf, so rows that hold a renamed constant come back with a null
 * type or direction.
 */
package app.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarotro.webrtc.demo.activities.CallLogEntry;

import java.util.ArrayList;
import java.util.List;

public class SqliteCallLogStore implements CallLogStore {

    private final CallDatabaseHelper dbHelper;
    private final SQLiteDatabase database;
    private final int maxEntries;
    private final String username;

    /**
     * Opening the writable database here creates or upgrades the file through CallDatabaseHelper,
     * so construction does disk work.
     */
    public SqliteCallLogStore(Context context, int maxEntries, String username) {
        this.maxEntries = maxEntries;
        this.username = username;
        dbHelper = new CallDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    @Override
    public void add(CallLogEntry record) {
        List<CallLogEntry> recent = listRecent(maxEntries + 1);
        // Room is made for the new entry, so the log keeps at most maxEntries.
        if (maxEntries <= recent.size()) {
            // Example with maxEntries 50: up to 51 newest rows are read. If 50 come back, index 49
            // (the oldest) is deleted, leaving 49 before the insert brings the count back to 50.
            // If 51 come back, indices 49 and 50 are both deleted.
            for (int i = maxEntries - 1; i < recent.size(); i++) {
                deleteEntry(recent.get(i).getCallId());
            }
        }
        // No _id is put, so SQLite assigns the row id itself.
        ContentValues values = new ContentValues();
        values.put("date_time", record.getTimestamp());
        values.put("peer", record.getPeer());
        values.put("call_type", record.getType().name());
        // Storing the constant's name lets markAllViewed and countUnviewedMissed match the literal
        // 'INCOMING_CALL'.
        values.put("call_direction", record.getDirection().name());
        values.put("duration", record.getDuration());
        values.put("is_answered", record.getAnswered());
        values.put("is_viewed", record.getViewed());
        values.put("is_video", record.getVideo());
        // The row is tagged with the store's username, not a value taken from the record.
        values.put("username", username);
        database.insert("call_log", null, values);
    }

    @Override
    public List<CallLogEntry> listRecent(int max) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String columns[] = {"_id", "peer", "call_type", "call_direction", "date_time", "duration", "is_answered", "is_viewed", "is_video", "username"};
        String selection = "username = ?";
        String args[] = new String[]{username};
        String order = "date_time DESC";
        // Rows come newest first by date_time and only for this store's username, and the limit is
        // passed as text as SQLiteDatabase.query expects.
        Cursor recentCalls = db.query("call_log", columns, selection, args, null, null, order, String.valueOf(max));
        List<CallLogEntry> callLogEntries = new ArrayList<>();
        while (recentCalls.moveToNext()) {
            // The username column is selected but not handed to the entry, and direction or type
            // is null when the stored text names no constant.
            callLogEntries.add(new CallLogEntry(
                    recentCalls.getInt(recentCalls.getColumnIndexOrThrow("_id")),
                    recentCalls.getString(recentCalls.getColumnIndexOrThrow("peer")),
                    recentCalls.getLong(recentCalls.getColumnIndexOrThrow("date_time")),
                    recentCalls.getInt(recentCalls.getColumnIndexOrThrow("duration")),
                    parseCallDirection(recentCalls),
                    parseCallType(recentCalls),
                    recentCalls.getInt(recentCalls.getColumnIndexOrThrow("is_answered")),
                    recentCalls.getInt(recentCalls.getColumnIndexOrThrow("is_viewed")),
                    recentCalls.getInt(recentCalls.getColumnIndexOrThrow("is_video"))));
        }
        recentCalls.close();
        return callLogEntries;
    }

    @Override
    public void deleteEntry(int itemId) {
        // The id is concatenated as an int, so only digits enter the SQL. The uppercase column
        // names still match because SQLite identifiers are case-insensitive. A row of another user
        // with the same id is left alone.
        String selection = "_ID" + " = " + itemId + " AND " + "USERNAME" + " = ?";
        database.delete("call_log", selection, new String[]{username});
    }

    @Override
    public void markAllViewed() {
        String[] selectionArgs = {username};
        ContentValues values = new ContentValues();
        values.put("is_viewed", 1);
        // Only missed incoming calls change here; answered and outgoing calls keep their is_viewed
        // value.
        database.update("call_log", values, "username = ? AND is_answered = 0 AND is_viewed = 0 AND call_direction = 'INCOMING_CALL'", selectionArgs);
    }

    @Override
    public int countUnviewedMissed(int max) {
        String selectionArgs[] = {username};
        // This uses the same filter as markAllViewed, so right after that call the result is 0 for
        // this user until another missed incoming call is added.
        String query = "SELECT COUNT (*) FROM call_log WHERE username = ? AND is_answered = 0 AND is_viewed = 0 AND call_direction = 'INCOMING_CALL'";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor count = db.rawQuery(query, selectionArgs);
        // COUNT always yields exactly one row, so moveToFirst never lands on an empty cursor.
        count.moveToFirst();
        int value = count.getInt(0);
        count.close();
        return value;
    }

    @Override
    public void close() {
        // add, deleteEntry and markAllViewed use the database field opened in the constructor, so
        // they are meant to run before this.
        dbHelper.close();
    }

    /**
     * Stored text that names no CallDirection yields null instead of an exception, so listRecent
     * still returns the row.
     */
    private CallDirection parseCallDirection(Cursor recentCalls) {
        try {
            return CallDirection.valueOf(recentCalls.getString(recentCalls.getColumnIndexOrThrow("call_direction")));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The same mapping for CallType, so rows written with an unknown type name are still listed.
     */
    private CallType parseCallType(Cursor recentCalls) {
        try {
            return CallType.valueOf(recentCalls.getString(recentCalls.getColumnIndexOrThrow("call_type")));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

}

/*
 * Creates and versions the SQLite file that both the call log store and the favourite contact
 * store use. SQLiteOpenHelper calls onCreate when the file has no tables yet, and calls onUpgrade
 * or onDowngrade when the stored version differs from DATABASE_VERSION. A version change never
 * migrates rows: both tables are dropped and rebuilt, so every call record and favourite of every
 * user is lost. The column lists are written out twice and must stay identical, and they must
 * match the names the two stores read and write.
 */
package app.calllog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Call.db";
    /**
     * Changing this number in either direction sends the next open through the drop-and-recreate
     * path.
     */
    private static final int DATABASE_VERSION = 8;

    /**
     * This constructor is package-private, so only the stores in this package build helpers, and
     * each store builds its own helper on the same file name.
     */
    CallDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS call_log (" +
                "_id INTEGER PRIMARY KEY," +
                "peer TEXT," +
                "call_type TEXT," +
                "call_direction TEXT," +
                "date_time LONG," +
                "duration INTEGER," +
                "is_answered INTEGER," +
                "is_viewed INTEGER," +
                "is_video INTEGER," +
                "username TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS favorite_contacts ("
                + "_id INTEGER PRIMARY KEY,"
                + "contact TEXT,"
                + "username TEXT"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS call_log");
        db.execSQL("DROP TABLE IF EXISTS favorite_contacts");
        db.execSQL("CREATE TABLE IF NOT EXISTS call_log (" +
                "_id INTEGER PRIMARY KEY," +
                "peer TEXT," +
                "call_type TEXT," +
                "call_direction TEXT," +
                "date_time LONG," +
                "duration INTEGER," +
                "is_answered INTEGER," +
                "is_viewed INTEGER," +
                "is_video INTEGER," +
                "username TEXT" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS favorite_contacts ("
                + "_id INTEGER PRIMARY KEY,"
                + "contact TEXT,"
                + "username TEXT"
                + ")");
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws, so without this override a newer file could
     * not be opened by an older schema version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Handle downgrades by recreating tables
        onUpgrade(db, oldVersion, newVersion);
    }
}

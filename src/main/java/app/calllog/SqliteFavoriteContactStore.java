/*
 * Keeps a list of favourite contact names for each user in the favorite_contacts table of the
 * shared call database. Every insert, query and delete is scoped by the username given to the
 * constructor.
 */
package app.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SqliteFavoriteContactStore implements FavoriteContactStore {

    private CallDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private String username;

    public SqliteFavoriteContactStore(Context context, String username) {
        this.username = username;
        dbHelper = new CallDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    @Override
    public void addContact(String name) {
        // There is no uniqueness check or constraint, so adding the same name twice stores two
        // rows.
        ContentValues values = new ContentValues();
        values.put("contact", name);
        values.put("username", username);
        database.insert("favorite_contacts", null, values);
    }

    @Override
    public List<String> listContacts() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Results are sorted by contact under SQLite's default BINARY collation, so names order by
        // byte value and uppercase letters come before lowercase ones.
        Cursor cursor = db.query(
                "favorite_contacts",
                new String[] {"_id", "contact", "username"},
                "username = ?",
                new String[] {username},
                null,
                null,
                "contact"
        );
        List<String> contacts = new ArrayList<>();
        while (cursor.moveToNext()) {
            contacts.add(cursor.getString(cursor.getColumnIndexOrThrow("contact")));
        }
        cursor.close();
        return contacts;
    }

    @Override
    public void removeContact(String name) {
        // Every row with exactly this name for this user is removed, including duplicates left by
        // addContact.
        String selection = "CONTACT" + " = ? AND " + "USERNAME" + " = ?";
        database.delete("favorite_contacts", selection, new String[]{name, username});
    }

    @Override
    public void close() {
        dbHelper.close();
    }
}

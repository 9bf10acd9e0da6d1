/*
 * Opens the private file amharicmessage.db and uses SQLite's user version as the marker that its
 * four tables exist.
 */
package soltaren.amharic.message.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's database; the tables follow the *Helper classes. A new database gets the
 * notification row "all" switched on.
 */
public class Database {

    /**
     * Shared handle for all table code; it is null until init runs, and each later call replaces
     * it.
     */
    public static volatile SQLiteDatabase sqlLite = null;

    public static synchronized void init(Context context) {
        sqlLite = context.openOrCreateDatabase("amharicmessage.db", Context.MODE_PRIVATE, null);

        // Version 0 means a new file; setVersion(1) comes after the tables and the default row, so
        // later calls skip both.
        if (sqlLite.getVersion() == 0) {
            sqlLite.execSQL("create table contact (name text, phone text, status text)");
            sqlLite.execSQL("create table message (id integer primary key autoincrement, msg text, mobile text, status text)");
            sqlLite.execSQL("create table notification (enablefor text, status text)");
            sqlLite.execSQL("create table verification (deviceid text)");

            ContentValues values = new ContentValues();
            values.put("enablefor", "all");
            values.put("status", "on");
            sqlLite.insert("notification", null, values);
            sqlLite.setVersion(1);
        }
    }
}

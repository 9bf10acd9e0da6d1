/*
 * Stand-in for the phone's contacts provider, which Robolectric lacks: runs and tests register it
 * for com.android.contacts and put the phone book's entries (name, number) in entries.
 */
package soltaren.amharic.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PhoneBook extends ContentProvider {
    public static final List<String[]> entries = new ArrayList<String[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers the phone query with the columns asked for: _id, display_name, data1 (number). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Unlike the real contacts provider, this ignores uri, selection and sort, and fills every
        // row as id, name, number whatever the projection asks.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < entries.size(); i++) {
            cursor.addRow(new Object[]{i + 1, entries.get(i)[0], entries.get(i)[1]});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

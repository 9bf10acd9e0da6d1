/*
 * Reads and updates per-key notification settings in the notification table, where the enablefor
 * column is the key and status holds the setting. Both methods are static synchronized, so they
 * run one at a time on this class.
 */
package soltaren.amharic.message.database;

import android.content.ContentValues;
import android.database.Cursor;

public class NotificationHelper {

    private static volatile String tableName = "notification";


    /**
     * Returns the first row matching the key, or null when none exists or the query throws.
     */
    public static synchronized Notification checkNotification(String enablefor) {

        Notification notification = null;

        try {
            Cursor cursor = Database.sqlLite.query(tableName, new String[]{"enablefor", "status"}, "enablefor=?", new String[]{enablefor}, null, null, null, null);

            if (cursor != null) {
                if(cursor.moveToNext()){
                    notification = new Notification();
                    notification.enablefor = cursor.getString(0);
                    notification.status = cursor.getString(1);
                }
                cursor.close();
            }

        } catch (Exception e) {
            notification = null;
        }

        return notification;
    }


    /**
     * Only changes rows that already exist: a key with no row gives false, and nothing is
     * inserted. Status is trimmed first, and a null status throws inside and gives false.
     */
    public static synchronized boolean updateStatus(String enablefor, String status) {
        boolean result;
        try {
            ContentValues values = new ContentValues();
            values.put("status", status.trim());
            int i = Database.sqlLite.update(tableName, values, "enablefor=?", new String[]{enablefor});

            if (i > 0) {
                result = true;
            } else {
                result = false;
            }

        } catch (Exception e) {
            result = false;
        }
        return result;
    }

}

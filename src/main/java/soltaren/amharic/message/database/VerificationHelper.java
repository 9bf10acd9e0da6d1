/*
 * Stores a device id in the verification table and reads it back. Both methods are static
 * synchronized on this class.
 */
package soltaren.amharic.message.database;

import android.content.ContentValues;
import android.database.Cursor;

public class VerificationHelper {

    private static volatile String tableName = "verification";


    /**
     * Each call adds a new row; a negative insert result becomes an exception.
     */
    public static synchronized void insertToVerification(Verification verification) throws Exception {
        try {
            ContentValues values = new ContentValues();
            values.put("deviceid", verification.deviceid);
            long state = Database.sqlLite.insert(tableName, null, values);

            if (state < 0) {
                throw new Exception("Error : Unable To Insert");
            }
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Reads only the first row returned and trims it. With no ORDER BY, the query does not fix
     * which row that is when several exist. Returns null on an empty table or on failure.
     */
    public static synchronized String getDeviceId() {
        String deviceid_ = null;
        try {
            String query = "select deviceid from " + tableName;
            Cursor cursor = Database.sqlLite.rawQuery(query, null);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    deviceid_ = cursor.getString(0);
                    deviceid_ = deviceid_.trim();
                }
                cursor.close();
            }
        } catch (Exception ex) {
            deviceid_ = null;
        }
        return deviceid_;

    }


}

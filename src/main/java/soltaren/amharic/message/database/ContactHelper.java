/*
 * Reads and writes rows of the contact table through the shared Database.sqlLite handle, keyed by
 * the phone string. Inserts add rows with a status, such as the "notsynced" rows ContactManager
 * writes for numbers it has not seen, and updateContactSyncStatus later changes that status by
 * phone. Every method is static synchronized, so calls into this class run one at a time. Read
 * methods return null instead of a list when the query throws, and an empty list when it succeeds
 * with no rows.
 */
package soltaren.amharic.message.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public class ContactHelper {

    /**
     * Table name for every call here, joined directly into the raw select strings.
     */
    private static volatile String tableName = "contact";

    /**
     * ContactManager loads this list once, then checks each phone number against it to decide
     * whether to insert. Each stored phone is trimmed before it is added, so that check compares
     * against trimmed values. A null phone column throws, and the call returns null.
     */
    public static synchronized ArrayList<String> getAppContacts() {
        ArrayList<String> mobileNumberList = null;

        try {
            String query = "select phone from " + tableName;
            Cursor cursor = Database.sqlLite.rawQuery(query, null);

            if (cursor != null) {
                String fullphone;

                mobileNumberList = new ArrayList<String>();

                while (cursor.moveToNext()) {
                    fullphone = cursor.getString(0);
                    fullphone = fullphone.trim();

                    mobileNumberList.add(fullphone);
                }
                cursor.close();
            }
        } catch (Exception e) {
            mobileNumberList = null;
        }

        return mobileNumberList;
    }


    public static synchronized ArrayList<String> getAppContactsCompleteObject() {
        ArrayList<String> completeRecord = null;

        try {
            String query = "select name,phone,status from " + tableName;
            Cursor cursor = Database.sqlLite.rawQuery(query, null);

            if (cursor != null) {
                completeRecord = new ArrayList<String>();

                while (cursor.moveToNext()) {

                    String singleContact = cursor.getString(0) + "@@" + cursor.getString(1) + "@@" + cursor.getString(2);
                    completeRecord.add(singleContact);
                }
                cursor.close();
            }
        } catch (Exception e) {
            completeRecord = null;
        }

        return completeRecord;
    }


    /**
     * A negative insert result is turned into an exception, and the catch rethrows anything
     * unchanged, so the caller sees every failure. In ContactManager such an exception leaves the
     * loop, so later phone entries are not processed.
     */
    public static synchronized void insertToContact(Contact contact) throws Exception {
        try {
            ContentValues values = new ContentValues();
            values.put("status", contact.status);
            values.put("name", contact.name);
            values.put("phone", contact.phone);
            long state = Database.sqlLite.insert(tableName, null, values);

            if (state < 0) {
                throw new Exception("Error : Unable To Insert");
            }
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Returns the phone of each row whose status equals the argument exactly. The argument is not
     * trimmed, so one with surrounding spaces matches no status written by
     * updateContactSyncStatus, which stores trimmed values.
     */
    public static synchronized ArrayList<String> getAppContactsWithStatus(String status) {

        ArrayList<String> msgList = null;

        try {
            Cursor cursor = Database.sqlLite.query(tableName, new String[]{"phone"}, "status=?", new String[]{status}, null, null, null, null);

            if (cursor != null) {
                msgList = new ArrayList<String>();

                while (cursor.moveToNext()) {

                    String phone = cursor.getString(0);
                    msgList.add(phone);
                }
                cursor.close();
            }
        } catch (Exception e) {
            msgList = null;
        }

        return msgList;
    }



    /**
     * Same status filter, but each entry is a label of the form "name [ phone ]", e.g. "A [ 123
     * ]", despite the list and variable names.
     */
    public static synchronized ArrayList<String> getAppCompleteContactsWithStatus(String status) {

        ArrayList<String> msgList = null;

        try {
            Cursor cursor = Database.sqlLite.query(tableName, new String[]{"name", "phone"}, "status=?", new String[]{status}, null, null, null, null);

            if (cursor != null) {
                msgList = new ArrayList<String>();

                while (cursor.moveToNext()) {

                    String phone = cursor.getString(0) + " [ " + cursor.getString(1) + " ]";
                    msgList.add(phone);
                }
                cursor.close();
            }
        } catch (Exception e) {
            msgList = null;
        }

        return msgList;
    }



    /**
     * Exact string match on phone; when several rows share a number, only the first one returned
     * is used. Null when nothing matches or the query throws.
     */
    public static synchronized String getNameFromMobile(String phone) {
        String result = null;
        try {

            Cursor cursor = Database.sqlLite.query(tableName, new String[]{"name"}, "phone=?", new String[]{phone}, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    result = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }



    /**
     * Updates every row with this phone and returns true if at least one row changed. A null
     * status throws inside and gives false.
     */
    public static synchronized boolean updateContactSyncStatus(String phone, String status) {
        boolean result;
        try {
            ContentValues values = new ContentValues();
            values.put("status", status.trim());
            int i = Database.sqlLite.update(tableName, values, "phone=?", new String[]{phone});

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

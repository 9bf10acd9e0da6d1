/*
 * Stores and reads chat messages in the message table, each tied to a mobile number and carrying a
 * status string that updateMessageStatus changes by row id. Reads return either formatted text
 * lines for display, full Message objects, or objects whose text has its final space-separated
 * token removed. All methods are static synchronized on this class, so they never run concurrently
 * with each other. Failures come back as a null list, a null Message or false, except in
 * insertToMessage, which throws.
 */
package soltaren.amharic.message.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import soltaren.amharic.message.utils.Utils;

public class MessageHelper {

    private static volatile String tableName = "message";


    /**
     * Writes msg, mobile and status as given; id is not written here. A negative insert result is
     * raised as an exception, and the catch passes any exception on unchanged.
     */
    public static synchronized void insertToMessage(Message message) throws Exception {
        try {
            ContentValues values = new ContentValues();
            values.put("msg", message.msg);
            values.put("mobile", message.mobile);
            values.put("status", message.status);
            long state = Database.sqlLite.insert(tableName, null, values);

            if (state < 0) {
                throw new Exception("Error : Unable To Insert");
            }
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * Returns the mobile column of every row, one entry per message, so a number with several
     * messages appears several times.
     */
    public static synchronized ArrayList<String> getMobileNumbersForInbox() {

        ArrayList<String> mobileNumberList = null;

        try {
            String query = "select mobile from " + tableName;
            Cursor cursor = Database.sqlLite.rawQuery(query, null);

            if (cursor != null) {
                mobileNumberList = new ArrayList<String>();

                while (cursor.moveToNext()) {

                    String mobileNumber = cursor.getString(0);
                    mobileNumberList.add(mobileNumber);
                }
                cursor.close();
            }
        } catch (Exception e) {
            mobileNumberList = null;
        }

        return mobileNumberList;
    }







    /**
     * Builds one display line per message for this number. Statuses init, sent and u2d mark the
     * user's own messages: text "hi" with status "sent" gives "<mine> : ", then the formatted
     * "hi", a space and "sent". Any other status yields only the formatted text.
     */
    public static synchronized ArrayList<String> getAllMsgsTextByMobileNumber(String mobile) {

        ArrayList<String> msgList = null;

        try {
            Cursor cursor = Database.sqlLite.query(tableName, new String[]{"msg", "status"}, "mobile=?", new String[]{mobile}, null, null, null, null);

            if (cursor != null) {
                msgList = new ArrayList<String>();

                while (cursor.moveToNext()) {

                    String msg = null;
                    String status = cursor.getString(1);
                    // Trimmed so a status stored with padding still matches the three literals; a
                    // null status throws, and the whole call returns null.
                    status = status.trim();

                    if (status.equals("init") || status.equals("sent") || status.equals("u2d")) {
                        msg = "<mine> : " + Utils.formatMsg(cursor.getString(0)) + " " + status;
                    } else {
                        msg = Utils.formatMsg(cursor.getString(0));
                    }

                    msgList.add(msg);
                }
                cursor.close();
            }
        } catch (Exception e) {
            msgList = null;
        }

        return msgList;
    }



    /**
     * Unlike the text variant, keeps each column in its own field and runs only the text through
     * Utils.formatMsg; the status is left untrimmed.
     */
    public static synchronized ArrayList<Message> getAllMsgsObjectsByMobileNumber(String mobile) {

        ArrayList<Message> msgList = null;

        try {
            Cursor cursor = Database.sqlLite.query(tableName, new String[]{"id", "msg", "mobile", "status"}, "mobile=?", new String[]{mobile}, null, null, null, null);

            if (cursor != null) {
                msgList = new ArrayList<Message>();

                while (cursor.moveToNext()) {

                    Message message = new Message();
                    message.id = cursor.getInt(0);
                    message.msg = Utils.formatMsg(cursor.getString(1));
                    message.mobile = cursor.getString(2);
                    message.status = cursor.getString(3);

                    msgList.add(message);
                }
                cursor.close();
            }
        } catch (Exception e) {
            msgList = null;
        }

        return msgList;
    }




    /**
     * Selects messages by exact status and cuts each text before its last space-separated token.
     */
    public static synchronized ArrayList<Message> getAllMsgWithStatus(String status) {

        ArrayList<Message> msgList = null;

        try {
            Cursor cursor = Database.sqlLite.query(tableName, new String[]{"id", "msg", "mobile", "status"}, "status=?", new String[]{status}, null, null, null, null);

            if (cursor != null) {
                msgList = new ArrayList<Message>();

                while (cursor.moveToNext()) {

                    Message message = new Message();
                    message.id = cursor.getInt(0);
                    String msg = cursor.getString(1);
                    // Splitting "see you 10:30" on single spaces gives the last token "10:30".
                    // Cutting at its last occurrence leaves "see you ", and trim gives "see you".
                    // Text with no space is its own last token, so it becomes empty.
                    String[] msgData = msg.split(" ");
                    String time = msgData[msgData.length - 1];
                    msg = msg.substring(0, msg.lastIndexOf(time));
                    msg = msg.trim();
                    message.msg = msg;
                    message.mobile = cursor.getString(2);
                    message.status = cursor.getString(3);

                    msgList.add(message);
                }
                cursor.close();
            }
        } catch (Exception e) {
            msgList = null;
        }

        return msgList;
    }



    /**
     * Trims status before saving. Returns true only if some row with this id changed, so an
     * unknown id gives false.
     */
    public static synchronized boolean updateMessageStatus(int messageId, String status) {
        boolean result;
        try {
            ContentValues values = new ContentValues();
            values.put("status", status.trim());
            int i = Database.sqlLite.update(tableName, values, "id=?", new String[]{"" + messageId});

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



    /**
     * True means the delete did not throw, not that a row existed for the id.
     */
    public static synchronized boolean deleteMessage(int messageId) {
        boolean result;
        try {
            Database.sqlLite.delete(tableName, "id=?", new String[]{"" + messageId});
            result = true;

        } catch (Exception e) {
            result = false;
        }
        return result;
    }



    /**
     * Removes every message with this mobile number, which is the whole conversation. The result
     * has the same meaning as in deleteMessage.
     */
    public static synchronized boolean deleteChat(String mobileNumber) {
        boolean result;
        try {
            Database.sqlLite.delete(tableName, "mobile=?", new String[]{"" + mobileNumber});
            result = true;

        } catch (Exception e) {
            result = false;
        }
        return result;
    }


    /**
     * Takes the id as a string and builds one Message the same way getAllMsgWithStatus does,
     * including the cut of the final token. Null when no row has this id or the read throws.
     */
    public static synchronized Message getMessageObjFromID(String id_) {

        Message message = null;

        try {

            Cursor cursor = Database.sqlLite.query(tableName, new String[]{"id", "msg", "mobile", "status"}, "id=?", new String[]{id_}, null, null, null, null);

            if (cursor != null) {
                if(cursor.moveToNext()){
                    message = new Message();
                    message.id = cursor.getInt(0);
                    String msg = cursor.getString(1);
                    String[] msgData = msg.split(" ");
                    String time = msgData[msgData.length - 1];

                    msg = msg.substring(0, msg.lastIndexOf(time));
                    msg = msg.trim();

                    message.msg = msg;
                    message.mobile = cursor.getString(2);
                    message.status = cursor.getString(3);
                }
                cursor.close();
            }

        } catch (Exception e) {
            message = null;
        }

        return message;
    }



}

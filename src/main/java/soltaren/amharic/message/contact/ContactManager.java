package soltaren.amharic.message.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

import soltaren.amharic.message.database.Contact;
import soltaren.amharic.message.database.ContactHelper;
import soltaren.amharic.message.utils.Utils;

public class ContactManager {

    /**
     * Adds every phone-book number that is not yet in the app's contact table, with status
     * "notsynced". Any exception, including a failed insert, ends the whole pass, and rows already
     * inserted stay.
     */
    public static void loadContacts(Context context) {
        Cursor phonesCursor = null;
        try {

            ArrayList<String> appContactList = ContactHelper.getAppContacts();

            ContentResolver cr = context.getContentResolver();
            phonesCursor = cr.query(Phone.CONTENT_URI, new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC");

            while (phonesCursor.moveToNext()) {
                String mobilenumber = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));
                // The number is normalised before comparison because the app table holds
                // normalised, trimmed numbers. Raw phone-book formatting would not match and would
                // be re-added on every run.
                mobilenumber = Utils.parseMobileNumber(mobilenumber);

                //if both contain, we dont do anything and skip it (it means this CONTACT does not require syncing)
                //if not equal, we need to ADD it
                if (!appContactList.contains(mobilenumber)) {
                    //this is the NEW contact on the phone, it needs to be SYNCED
                    String name = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.DISPLAY_NAME));

                    //save it to database
                    Contact singleContact = new Contact();
                    singleContact.name = name;
                    singleContact.phone = mobilenumber;
                    singleContact.status = "notsynced";
                    ContactHelper.insertToContact(singleContact);
                    appContactList.add(mobilenumber);
                }
            }

        } catch (Exception ee) {

            ee.printStackTrace();

        } finally {
            if (phonesCursor != null) {
                phonesCursor.close();
            }
        }
    }
}

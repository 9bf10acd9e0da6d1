package soltaren.amharic.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.robolectric.Robolectric;

import soltaren.amharic.message.database.ContactHelper;
import soltaren.amharic.message.ui.InboxActivity;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.stub.ChatServerStandIn;

public class StartTest extends AppTest {

    public static class PhoneBook extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Abebe", "+251 911-000-002"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void registeredDeviceStartsEverythingAndOpensTheInbox() throws Exception {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);

        startRegistered(InboxActivity.class);

        assertEquals(me, Globals.deviceUniqueId);
        assertTrue(Globals.parserMapForSendingMsg.containsKey("\u1200"));
        assertTrue(Globals.isMsgSenderThreadActive && Globals.isMsgReciverThreadActive);
        waitFor(() -> Globals.isDeliveredMsgResponse);
        assertEquals("Abebe@@+251911000002@@notsynced", ContactHelper.getAppContactsCompleteObject().get(0));
        waitFor(() -> ChatServerStandIn.installations.values().stream()
                .anyMatch(i -> me.equals(i.optString("userId"))));
    }
}

/*
 * Checks the start of a device that is already registered: stored and phone-book contacts are
 * merged, the launcher finishes into the inbox, and the send, receive and delivery-report work and
 * the push installation are all running.
 */
package soltaren.amharic.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

import soltaren.amharic.message.database.Contact;
import soltaren.amharic.message.database.ContactHelper;
import soltaren.amharic.message.ui.InboxActivity;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.stub.ChatServerStandIn;
import soltaren.amharic.stub.PhoneBook;

public class StartTest extends AppTest {

    @Test
    public void registeredDeviceStartsEverythingAndOpensTheInbox() throws Exception {
        Contact stored = new Contact();
        stored.name = "Kebede";
        stored.phone = "0911000003";
        stored.status = "synced";
        ContactHelper.insertToContact(stored);
        // The two spellings of Abebe's number normalise to +251911000002 and give a single
        // notsynced row. Kebede's spaced number matches the stored 0911000003, so that row stays
        // synced and stays first.
        PhoneBook.entries.add(new String[]{"Abebe", "+251 911-000-002"});
        PhoneBook.entries.add(new String[]{"Kebede", "0911 000 003"});
        PhoneBook.entries.add(new String[]{"Abebe", "+251911000002"});

        startRegistered(InboxActivity.class);

        assertTrue(launcher.isFinishing());
        assertEquals(me, Globals.deviceUniqueId);
        assertTrue(Globals.parserMapForSendingMsg.containsKey("\u1200"));
        assertTrue(Globals.isMsgSenderThreadActive && Globals.isMsgReciverThreadActive);
        // Waits for the first delivery-report round trip with the server to complete.
        waitFor(() -> Globals.isDeliveredMsgResponse);
        assertEquals(Arrays.asList("Kebede@@0911000003@@synced", "Abebe@@+251911000002@@notsynced"),
                ContactHelper.getAppContactsCompleteObject());
        // The installation is registered asynchronously, so the test waits until one with the
        // matching userId appears.
        waitFor(() -> ChatServerStandIn.installations.values().stream()
                .anyMatch(i -> me.equals(i.optString("userId"))));
    }
}

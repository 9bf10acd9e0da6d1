/*
 * Covers the inbox and contacts screens: one row per number with contact names, the new-message
 * dialog's checks, the buttons to contacts and settings, and cancelling notifications. It also
 * covers inviting unsynced contacts by SMS and syncing contacts against ChatServerStandIn. Most
 * tests fill the contact and message tables directly. Only the sync test goes through
 * SendMessageService, so that the server knows a second number.
 */
package soltaren.amharic.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import soltaren.amharic.message.database.Contact;
import soltaren.amharic.message.database.ContactHelper;
import soltaren.amharic.message.database.Message;
import soltaren.amharic.message.database.MessageHelper;
import soltaren.amharic.message.notification.Notify;
import soltaren.amharic.message.ui.ContactActivity;
import soltaren.amharic.message.ui.InboxActivity;
import soltaren.amharic.message.ui.MessageActivity;
import soltaren.amharic.message.ui.SettingActivity;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.webservice.SendMessageService;

public class InboxTest extends AppTest {
    static final String ABEBE = "0944000004";
    static final String UNKNOWN = "0944000005";

    /**
     * A status of synced marks a number that uses the app; the contacts list shows any other
     * status as stored.
     */
    static void contact(String name, String phone, String status) throws Exception {
        Contact contact = new Contact();
        contact.name = name;
        contact.phone = phone;
        contact.status = status;
        ContactHelper.insertToContact(contact);
    }

    static void message(String mobile) throws Exception {
        Message message = new Message();
        // Every inserted message has the same text and time, so the inbox order can only come from
        // insertion order.
        message.msg = "hi 2026###12###15###7###30###13###PM###UTC";
        message.mobile = mobile;
        message.status = "s2c";
        MessageHelper.insertToMessage(message);
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void inboxListsEachNumberOnceNewestFirstAndOpensItsConversation() throws Exception {
        contact("Abebe", ABEBE, "synced");
        // ABEBE's second message is inserted last, so ABEBE heads the list even though UNKNOWN's
        // message came in between.
        message(ABEBE);
        message(UNKNOWN);
        message(ABEBE);
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();

        ListView list = inbox.findViewById(R.id.senderMobNumList);
        // Three messages give two rows, because a number appears once however many messages it
        // has.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Abebe", text(row(list, 0), R.id.textViewInboxContactName));
        assertEquals(ABEBE, text(row(list, 0), R.id.textViewInboxContactNumber));
        // A number without a contact row shows as Unknown Contact.
        assertEquals("Unknown Contact", text(row(list, 1), R.id.textViewInboxContactName));
        // The ads area gets an AdView as its first child.
        assertTrue(((LinearLayout) inbox.findViewById(R.id.inboxAdsArea)).getChildAt(0) instanceof AdView);
        // getGlobalVisibleRect is true only if some part of the first row lies on screen, so the
        // list keeps room beside the ad.
        assertTrue(list.getChildAt(0).getGlobalVisibleRect(new Rect()));

        // Tapping a row opens that number's conversation.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(UNKNOWN, follow(MessageActivity.class).getIntent().getStringExtra("mobilenumber"));
    }

    @Test
    public void newMessageChecksTheNumberAndOpensTheConversation() {
        // The device's own number, which the dialog must refuse as a recipient.
        Globals.deviceUniqueId = me;
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // Each round opens a new dialog; a blank entry and the own number each warn, and only
        // UNKNOWN finishes the inbox and opens its conversation.
        for (String number : new String[]{" ", me, UNKNOWN}) {
            inbox.newMessage(null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(number);
            click(dialog, DialogInterface.BUTTON_POSITIVE);
            if (number.equals(" ")) {
                // A single space counts as no number, so the entry is trimmed before the check.
                assertEquals("Please enter mobile number", lastToast());
            } else if (number.equals(me)) {
                assertTrue(lastToast().startsWith("You cannot send message to your self"));
            }
        }
        assertTrue(inbox.isFinishing());
        assertEquals(UNKNOWN, follow(MessageActivity.class).getIntent().getStringExtra("mobilenumber"));
    }

    @Test
    public void contactsAndSettingsButtonsOpenTheirScreensAndLeavingCancelsNotifications() throws Exception {
        Message received = new Message();
        received.mobile = UNKNOWN;
        received.msg = "hi";
        // Shows one notification and adds its id to Globals.notificationIDsList; the end of the
        // test expects destroying an inbox to cancel it.
        new Notify().displayNotification(received, app);
        Globals.notificationIDsList.add(Globals.notificationID);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).size());

        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // Each button starts its screen, and follow checks which one.
        inbox.loadContacts(null);
        follow(ContactActivity.class);
        inbox.settingAction(null);
        follow(SettingActivity.class);
        // A second inbox is created and destroyed; destroying it must leave no notifications.
        Robolectric.buildActivity(InboxActivity.class).setup().destroy();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void contactsListStatusesOpenSyncedOnesAndInviteOthersBySms() throws Exception {
        contact("Abebe", ABEBE, "synced");
        contact("Kebede", UNKNOWN, "notsynced");
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.contactList);
        // A synced contact shows the app name as its status; others show their stored status.
        assertEquals("Amharic Message", text(row(list, 0), R.id.contactStatus));
        assertEquals("notsynced", text(row(list, 1), R.id.contactStatus));

        // A synced contact opens its conversation, while an unsynced one asks whether to invite
        // it.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(ABEBE, follow(MessageActivity.class).getIntent().getStringExtra("mobilenumber"));

        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Cleared first, so the checks below see only this invitation.
        sms.clearLastSentTextMessageParams();
        list.performItemClick(row(list, 1), 1, 1);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(UNKNOWN, sms.getLastSentTextMessageParams().getDestinationAddress());
        // The invitation goes to the contact's number with the text in Globals.contactSmsMessage.
        assertEquals(Globals.contactSmsMessage, sms.getLastSentTextMessageParams().getText());
        assertEquals("Invitation Sent", lastToast());
    }

    @Test
    public void syncMarksTheNumbersThatUseTheAppAndFindingNobodyChangesNothing() throws Exception {
        // Shares me's last six digits behind another prefix, so the number is new to
        // ChatServerStandIn in every test.
        String user = "0955" + me.substring(4);
        contact("User", user, "notsynced");
        // UNKNOWN + me is twenty digits and never sends anything, so no sync can find it.
        contact("Other", UNKNOWN + me, "notsynced");
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // A sync that finds nobody closes its progress dialog without starting a screen and leaves
        // statuses alone; field 2 of an @@-joined contact is its status.
        contacts.syncContactsAction(null);
        waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("notsynced", ContactHelper.getAppContactsCompleteObject().get(0).split("@@")[2]);

        // A message from user through the service makes that number known, so the next sync marks
        // it, and only it, synced.
        SendMessageService.process("<to>" + me + "</to><from>" + user + "</from><msg>hi</msg><id>1</id>");
        contacts.syncContactsAction(null);
        waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals(user, ContactHelper.getAppContactsWithStatus("synced").get(0));
        assertEquals(1, ContactHelper.getAppContactsWithStatus("synced").size());
        // A sync that changed a status reopens the contacts screen.
        follow(ContactActivity.class);
    }
}

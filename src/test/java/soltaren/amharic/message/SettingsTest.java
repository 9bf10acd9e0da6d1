/*
 * Checks the settings screen and the screens it opens. The notification toggle is checked against
 * the "all" row of the notification table and against Globals.isNotification. Navigation is
 * checked by finishing each screen and coming back with back presses. Tell-a-friend and contact-us
 * are checked as senders of mail through GreenMail. The mail tests read the delivered message and
 * wait for the toast, because the send completes asynchronously.
 */
package soltaren.amharic.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import jakarta.mail.internet.MimeMessage;
import soltaren.amharic.message.database.Database;
import soltaren.amharic.message.database.NotificationHelper;
import soltaren.amharic.message.ui.AboutUsActivity;
import soltaren.amharic.message.ui.ContactUsActivity;
import soltaren.amharic.message.ui.InboxActivity;
import soltaren.amharic.message.ui.SettingActivity;
import soltaren.amharic.message.ui.Tell2FriendActivity;
import soltaren.amharic.message.utils.Globals;

public class SettingsTest extends AppTest {

    SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void notificationToggleFlipsTheAllRowAndSaysSo() {
        SettingActivity settings = settings();
        // Each call flips the stored status and the global flag together, so from the default "on"
        // the first call turns both off and the second turns them on again.
        settings.notificationAction(null);
        assertEquals("off", NotificationHelper.checkNotification("all").status);
        assertFalse(Globals.isNotification);
        assertEquals("Notification Disabled", lastToast());
        settings.notificationAction(null);
        assertEquals("on", NotificationHelper.checkNotification("all").status);
        assertTrue(Globals.isNotification);
        assertEquals("Notification Enabled", lastToast());
    }

    @Test
    public void toggleWithoutTheAllRowChangesNothing() {
        // With the "all" row deleted, the toggle has nothing to flip: it shows no toast and the
        // flag keeps its default of true.
        Database.sqlLite.delete("notification", null, null);
        settings().notificationAction(null);
        assertNull(lastToast());
        assertTrue(Globals.isNotification);
    }

    @Test
    public void settingsOpenEachScreenAndBackReturns() {
        SettingActivity settings = settings();
        settings.Tell2FriendAction(null);
        // Opening a screen finishes settings, so each back press is expected to start the previous
        // screen anew rather than resume it.
        assertTrue(settings.isFinishing());
        follow(Tell2FriendActivity.class).onBackPressed();
        follow(SettingActivity.class).contactusAction(null);
        follow(ContactUsActivity.class).onBackPressed();
        follow(SettingActivity.class).aboutusAction(null);
        follow(AboutUsActivity.class).onBackPressed();
        follow(SettingActivity.class).onBackPressed();
        follow(InboxActivity.class);
    }

    @Test
    public void tellAFriendMailsTheInvitationAndClearsTheField() throws Exception {
        Tell2FriendActivity activity = Robolectric.buildActivity(Tell2FriendActivity.class).setup().get();
        EditText friend = activity.findViewById(R.id.editTextFriendEmail);
        // An empty field is refused before any mail is sent.
        activity.InviteFriend(null);
        assertTrue(lastToast().startsWith("Please enter email address"));

        String address = me + "@friend.test";
        friend.setText(address);
        activity.InviteFriend(null);

        MimeMessage mail = mailTo(address);
        assertEquals("Invitation From AmharicMessage", mail.getSubject());
        // The body is exactly Globals.tell2FriendMessage, with no per-friend text added.
        assertEquals(Globals.tell2FriendMessage, GreenMailUtil.getBody(mail));
        waitFor(() -> "Invitation Sent".equals(lastToast()));
        // The field is cleared only after a send succeeds, so it is checked after the Invitation
        // Sent toast.
        assertEquals("", friend.getText().toString());
    }

    @Test
    public void contactUsMailsTheFeedbackToCustomerService() throws Exception {
        // The subject is built from this id, as "Contact Us - " followed by the id.
        Globals.deviceUniqueId = me;
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        activity.contactusAction(null);
        assertEquals("Msg Content cannot be empty. Please write something", lastToast());

        EditText text = activity.findViewById(R.id.edittextContactUsMsg);
        text.setText("Great app " + me);
        activity.contactusAction(null);

        waitFor(() -> "Message Sent".equals(lastToast()));
        // Feedback always goes to this fixed customer-service address, whatever device sends it.
        MimeMessage mail = mailTo("customerservice@mail.example");
        assertEquals("Contact Us - " + me, mail.getSubject());
        assertEquals("Great app " + me, GreenMailUtil.getBody(mail));
        assertEquals("", text.getText().toString());
    }
}

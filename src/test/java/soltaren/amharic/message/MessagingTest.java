/*
 * Runs messages through the app's threads and ChatServerStandIn. It covers sending from the
 * conversation screen, the sender thread's encoded upload, the delivery status reaching the row,
 * and the delivery report connection. It also covers receiving with a notification and the
 * Parser's encoding. Tests register the device first, so the threads act for this device's number,
 * then act as the other device by calling SendMessageService and RecieveMessageService directly.
 */
package soltaren.amharic.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import soltaren.amharic.message.database.Message;
import soltaren.amharic.message.database.MessageHelper;
import soltaren.amharic.message.database.NotificationHelper;
import soltaren.amharic.message.parser.Parser;
import soltaren.amharic.message.thread.GetDeliveredMsgResponse;
import soltaren.amharic.message.ui.InboxActivity;
import soltaren.amharic.message.ui.MessageActivity;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.webservice.RecieveMessageService;
import soltaren.amharic.message.webservice.SendMessageService;
import soltaren.amharic.stub.ChatServerStandIn;

public class MessagingTest extends AppTest {
    /**
     * Three Ethiopic code points, 0x1230, 0x1208 and 0x1218, each typed with one key.
     */
    static final String SELAM = "\u1230\u1208\u1218";
    static final String FRIEND = "0922000002";

    MessageActivity openConversation(String number) throws Exception {
        // Registers the device and lands on the inbox first, as a real start does, then opens the
        // conversation for the number.
        startRegistered(InboxActivity.class);
        Intent intent = new Intent(app, MessageActivity.class).putExtra("mobilenumber", number);
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    MessageActivity sendSelam() throws Exception {
        MessageActivity activity = openConversation(FRIEND);
        type(SELAM);
        // -4 sends: the field empties and the message is stored.
        press(Globals.customKeyboard.mKeyboardView, -4);
        return activity;
    }

    static String rowStatus(MessageActivity activity) {
        ListView list = activity.findViewById(R.id.userMessageListView);
        // Status text of the first row, which is the only row in these tests.
        return text(list.getAdapter().getView(0, null, list), R.id.msgSendingStatus);
    }

    /** What another device sends through the service, as its own sender thread would. */
    void friendSends(String text) {
        // Encodes the text with the Parser, as the other device would, before handing it to the
        // service; the id is fixed at 7.
        SendMessageService.process("<to>" + me + "</to><from>" + FRIEND + "</from><msg>"
                + Parser.parseAmharicText2Code(text) + "</msg><id>7</id>");
    }

    @Test
    public void sendKeyStoresTheMessageShowsItAndPushesToTheRecipient() throws Exception {
        // An installation for FRIEND lets ChatServerStandIn record the push.
        ChatServerStandIn.installations.put("friend", new JSONObject().put("userId", FRIEND));
        MessageActivity activity = openConversation(FRIEND);
        type(SELAM);
        EditText field = activity.findViewById(R.id.messageEditText);
        assertEquals(SELAM, field.getText().toString());

        press(Globals.customKeyboard.mKeyboardView, -4);

        assertEquals("", field.getText().toString());
        Message stored = MessageHelper.getAllMsgsObjectsByMobileNumber(FRIEND).get(0);
        assertTrue(stored.msg.startsWith(SELAM + " "));
        // The screen's list gets the message marked mine, with the time appended after a space.
        assertTrue(Globals.previousMsgListOfCurrentMobileNum.get(0).startsWith("<mine> : " + SELAM + " "));
        // The push names this device's number before the text.
        waitFor(() -> ChatServerStandIn.pushes.stream().anyMatch(
                p -> p[0].equals(FRIEND) && p[1].contains(me + ": " + SELAM)));
    }

    @Test
    public void sendKeyWithAnEmptyFieldOnlyShowsAToast() throws Exception {
        openConversation(FRIEND);
        // With nothing typed, -4 only warns and stores nothing.
        press(Globals.customKeyboard.mKeyboardView, -4);
        assertEquals("Please write something to send", lastToast());
        assertTrue(MessageHelper.getAllMsgsObjectsByMobileNumber(FRIEND).isEmpty());
    }

    @Test
    public void senderThreadDeliversTheEncodedTextAndTheRowShowsSent() throws Exception {
        MessageActivity activity = sendSelam();
        // The row turns Sent once the sender thread has uploaded the message, and the table status
        // becomes sent.
        waitFor(() -> "Sent".equals(rowStatus(activity)));
        assertEquals("sent", MessageHelper.getAllMsgsObjectsByMobileNumber(FRIEND).get(0).status);

        // Fetching FRIEND's pending messages returns the upload: the sender number, a colon, each
        // character as @@p@@ hex code @@/p@@, then a colon.
        String pending = RecieveMessageService.process("<mypendingmsg>" + FRIEND + "</mypendingmsg>");
        assertTrue(pending, pending.contains("<msg>" + me + ":@@p@@1230@@/p@@@@p@@1208@@/p@@@@p@@1218@@/p@@:"));
    }

    @Test
    public void rowShowsReachedOnceTheRecipientFetchedTheMessage() throws Exception {
        MessageActivity activity = sendSelam();
        waitFor(() -> "Sent".equals(rowStatus(activity)));

        // FRIEND's fetch reaches this device asynchronously; waitFor gives the threads time to
        // mark the row Reached.
        RecieveMessageService.process("<mypendingmsg>" + FRIEND + "</mypendingmsg>");

        waitFor(() -> "Reached".equals(rowStatus(activity)));
        assertEquals("u2d", MessageHelper.getAllMsgsObjectsByMobileNumber(FRIEND).get(0).status);
    }

    @Test
    public void eachDeliveryReportRoundClosesItsConnectionBeforeTheNext() throws Exception {
        // Port 0 takes any free port, and serverPort points the report thread at it.
        try (ServerSocket reports = new ServerSocket(0)) {
            Globals.serverPort = reports.getLocalPort();
            new GetDeliveredMsgResponse().start();
            // Two accepts mean the thread connected twice; the 1 ms timeout makes the first read
            // end at once, giving -1 if the thread already closed that connection, else a
            // SocketTimeoutException that fails the test instead of hanging.
            try (Socket first = reports.accept(); Socket next = reports.accept()) {
                first.setSoTimeout(1);
                assertEquals(-1, first.getInputStream().read());
            }
        } finally {
            // Puts back the port of ChatServerStandIn's report server for later tests; the thread
            // started here is parked by endProcess like the app's own.
            Globals.serverPort = ChatServerStandIn.REPORT_PORT;
        }
    }

    @Test
    public void receivedMessageShowsDecodedInTheConversationAndAsANotification() throws Exception {
        openConversation(FRIEND);
        friendSends(SELAM);

        // The receiver thread decodes the text, so the screen's list shows the Ethiopic
        // characters, not the @@p@@ codes.
        waitFor(() -> Globals.previousMsgListOfCurrentMobileNum.stream().anyMatch(m -> m.startsWith(SELAM + " ")));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // Tapping the notification opens this conversation.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MessageActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(FRIEND, tap.getStringExtra("mobilenumber"));

        // fetched once: later polls find nothing waiting and add nothing
        Thread.sleep(4 * Globals.normalSleepTime);
        // The sleep was 400 ms at the test's 100 ms poll time.
        ArrayList<Message> stored = MessageHelper.getAllMsgsObjectsByMobileNumber(FRIEND);
        assertEquals(1, stored.size());
        // s2c marks the stored message as received.
        assertEquals("s2c", stored.get(0).status);
    }

    @Test
    public void noNotificationWhileTheAllRowIsOff() throws Exception {
        openConversation(FRIEND);
        // Switches off the notification row that Database.init creates as on.
        NotificationHelper.updateStatus("all", "off");
        friendSends(SELAM);

        waitFor(() -> !MessageHelper.getAllMsgsObjectsByMobileNumber(FRIEND).isEmpty());
        // Waits two more polls, 200 ms, after the message is stored, in case a notification comes
        // late.
        Thread.sleep(2 * Globals.normalSleepTime);
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void parserEncodesAmharicAndDecodesItBackLeavingUnknownCodes() throws Exception {
        // Initialised against the app before any parse call.
        Parser.initAmharicParser(app);
        String coded = Parser.parseAmharicText2Code("\u1230\u120b\u121d abc");
        // Each Ethiopic character becomes @@p@@, its lower-case hex code, then @@/p@@; spaces and
        // Latin letters pass through unchanged.
        assertEquals("@@p@@1230@@/p@@@@p@@120b@@/p@@@@p@@121d@@/p@@ abc", coded);
        assertEquals("\u1230\u120b\u121d abc", Parser.parseAmharicCode2Text(coded));
        // A code that is not valid hex, zz, is left as written, and an Ethiopic character already
        // in the text stays as it is.
        assertEquals("@@p@@zz@@/p@@ \u1230", Parser.parseAmharicCode2Text("@@p@@zz@@/p@@ \u1230"));
    }
}

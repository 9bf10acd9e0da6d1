/*
 * Exercises one conversation screen for the number FRIEND: how stored messages and their statuses
 * show, Amharic popup keys, editing and layout keys, the message options dialog, paste, and
 * sending a wish. Most tests fill the message table directly and open MessageActivity with its
 * intent extras, so they need no server traffic. Only the wish test registers the device, because
 * it checks that the wish reaches ChatServerStandIn as a push.
 */
package soltaren.amharic.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import soltaren.amharic.message.database.Contact;
import soltaren.amharic.message.database.ContactHelper;
import soltaren.amharic.message.database.Message;
import soltaren.amharic.message.database.MessageHelper;
import soltaren.amharic.message.keyboard.KeyBoardListioner;
import soltaren.amharic.message.keyboard.LatinKeyboardView;
import soltaren.amharic.message.ui.InboxActivity;
import soltaren.amharic.message.ui.MessageActivity;
import soltaren.amharic.message.ui.WishActivity;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.utils.Utils;
import soltaren.amharic.stub.ChatServerStandIn;

public class ConversationTest extends AppTest {
    static final String FRIEND = "0933000003";

    /**
     * Appends a space and Utils.currentTime to the text, so each row has a time to show; rows come
     * back in the order stored.
     */
    static void store(String text, String status) throws Exception {
        Message message = new Message();
        message.msg = text + " " + Utils.currentTime();
        message.mobile = FRIEND;
        message.status = status;
        MessageHelper.insertToMessage(message);
    }

    /**
     * mobilenumber picks the conversation, and tempmessage, when given, prefills the message
     * field.
     */
    MessageActivity open(String draft) {
        Intent intent = new Intent(app, MessageActivity.class).putExtra("mobilenumber", FRIEND);
        if (draft != null) {
            intent.putExtra("tempmessage", draft);
        }
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    /**
     * Asks the adapter for a new row instead of reading the list's laid-out children, so a row can
     * be read whether or not it is on screen.
     */
    static View row(MessageActivity activity, int position) {
        ListView list = activity.findViewById(R.id.userMessageListView);
        return list.getAdapter().getView(position, null, list);
    }

    static String field(MessageActivity activity) {
        return ((EditText) activity.findViewById(R.id.messageEditText)).getText().toString();
    }

    /**
     * Read again on each call, because a layout key can put a different view into
     * Globals.customKeyboard.
     */
    static KeyboardView keys() {
        return Globals.customKeyboard.mKeyboardView;
    }

    @Test
    public void conversationShowsTheHistoryTitleAndDraftAndBackOpensTheInbox() throws Exception {
        // A synced contact for FRIEND supplies the name shown in the title.
        Contact contact = new Contact();
        contact.name = "Abebe";
        contact.phone = FRIEND;
        contact.status = "synced";
        ContactHelper.insertToContact(contact);
        // One message in each status: sent shows Sent, u2d shows Reached, init shows an empty
        // status, and s2c, a received message, gets a row with no status view at all.
        store("hello", "sent");
        store("selam", "s2c");
        store("bye", "u2d");
        store("later", "init");
        store("sent it", "sent");

        MessageActivity activity = open("draft");

        assertEquals("To : Abebe", activity.getTitle().toString());
        assertEquals("draft", field(activity));
        assertEquals("hello", text(row(activity, 0), R.id.singleMsg).trim());
        assertEquals("Sent", text(row(activity, 0), R.id.msgSendingStatus));
        // The time column has the form year/month/day@hour:minute followed by AM or PM.
        assertTrue(text(row(activity, 0), R.id.msgTimeTextView).matches("\\d{4}/\\d+/\\d+@\\d+:\\d+[AP]M"));
        assertEquals("selam", text(row(activity, 1), R.id.singleMsg).trim());
        assertEquals(null, row(activity, 1).findViewById(R.id.msgSendingStatus));
        assertEquals("Reached", text(row(activity, 2), R.id.msgSendingStatus));
        assertEquals("", text(row(activity, 3), R.id.msgSendingStatus));
        // A text with a space of its own keeps both words, so only the appended time is cut from
        // the row.
        assertEquals("sent it", text(row(activity, 4), R.id.singleMsg).trim());

        // Back finishes the conversation and starts the inbox; follow checks that it did.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        follow(InboxActivity.class);
    }

    @Test
    public void unknownNumberIsTheTitle() {
        // With no contact row for FRIEND, the title falls back to the number.
        assertEquals("To : " + FRIEND, open(null).getTitle().toString());
    }

    @Test
    public void amharicKeyOpensItsPopupAndAPopupKeyReplacesTheTypedCharacter() {
        MessageActivity activity = open(null);
        // Pressing 0x1230 types it at once and opens a popup of seven keys; choosing 0x1233 there
        // replaces the typed character instead of adding one, then closes the popup.
        press(keys(), 0x1230);
        assertEquals("\u1230", field(activity));

        KeyboardView popup = (KeyboardView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(7, popup.getKeyboard().getKeys().size());
        press(popup, 0x1233);

        assertEquals("\u1233", field(activity));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void popupKeyOfTheLatinKeyboardViewReachesItsListener() {
        MessageActivity activity = open(null);
        // Builds the view by hand with a listener that only records keys, to test
        // LatinKeyboardView apart from the app's keyboard setup.
        LatinKeyboardView view = new LatinKeyboardView(activity, null);
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -2));
        view.setKeyboard(new Keyboard(activity, R.xml.keyboard_amharic));
        StringBuilder typed = new StringBuilder();
        view.setOnKeyboardActionListener(new KeyBoardListioner() {
            @Override
            public void onKey(int key, int[] keyCodes) {
                typed.append((char) key);
            }
        });
        // Finds the index of the 0x1230 key; the loop has no bound, so a layout without that key
        // ends in IndexOutOfBoundsException.
        int seKey = 0;
        while (view.getKeyboard().getKeys().get(seKey).codes[0] != 0x1230) {
            seKey++;
        }
        // Expects invalidating that key, once the looper has run, to leave its popup as the latest
        // popup window.
        view.invalidateKey(seKey);
        shadowOf(Looper.getMainLooper()).idle();

        press((KeyboardView) shadowOf(app).getLatestPopupWindow().getContentView(), 0x1233);
        // The popup key's code reaches the listener set on the parent view.
        assertEquals("\u1233", typed.toString());
    }

    @Test
    public void editingKeysDeleteClearSpaceAndMoveTheCursor() {
        MessageActivity activity = open(null);
        // Three typed characters leave the cursor at the end, index 3.
        type("\u1200\u1208\u1218");
        press(keys(), 55001);
        press(keys(), 55003);
        // This delete (-5, Keyboard.KEYCODE_DELETE) removes the first character, so 55001 and
        // 55003 together must leave the cursor at index 1.
        press(keys(), -5);
        assertEquals("\u1208\u1218", field(activity));
        // With the cursor now at index 0, a second delete changes nothing.
        press(keys(), -5);
        assertEquals("\u1208\u1218", field(activity));
        press(keys(), 55004);
        press(keys(), 32);
        press(keys(), 55002);
        press(keys(), 0x1200);
        // The expected text puts the space last with 0x1200 before it: 55004 must bring the cursor
        // to the end and 55002 step it back over the space.
        assertEquals("\u1208\u1218\u1200 ", field(activity));
        // 55006 empties the whole field.
        press(keys(), 55006);
        assertEquals("", field(activity));
    }

    @Test
    public void layoutKeysSwitchKeyboardsAndShiftTypesCapitals() {
        MessageActivity activity = open(null);
        // -1 switches to the _shift variant of the layout named in Globals.keyboard_current.
        press(keys(), -1);
        assertEquals("amharic_shift", Globals.keyboard_current);
        press(keys(), -1);
        press(keys(), -7);
        assertEquals("english", Globals.keyboard_current);
        press(keys(), 'h');
        press(keys(), -1);
        assertEquals("english_shift", Globals.keyboard_current);
        press(keys(), 'i');
        press(keys(), -1);
        // -2 moves to the 123 layout and -3 to em, each with a _shift variant of its own.
        press(keys(), -2);
        assertEquals("123", Globals.keyboard_current);
        press(keys(), '1');
        press(keys(), -1);
        assertEquals("123_shift", Globals.keyboard_current);
        press(keys(), -3);
        assertEquals("em", Globals.keyboard_current);
        press(keys(), 0xE056);
        press(keys(), -1);
        assertEquals("em_shift", Globals.keyboard_current);
        press(keys(), -1);
        // Only the four character keys reached the field: the shifted layout typed i as I, and the
        // layout keys typed nothing.
        assertEquals("hI1\uE056", field(activity));

        press(keys(), -3);
        press(keys(), -7);
        assertEquals("amharic", Globals.keyboard_current);
        // -9 swaps in the second keyboard view, keyboardview1, showing english; keys() finds it
        // because it reads Globals.customKeyboard again.
        press(keys(), -9);
        assertEquals(R.id.keyboardview1, keys().getId());
        assertEquals("english", Globals.keyboard_current);
    }

    @Test
    public void messageOptionsCopyDeleteAndDeleteTheConversation() throws Exception {
        // Rows follow storage order: hello at 0, selam at 1, bye at 2.
        store("hello", "sent");
        store("selam", "s2c");
        store("bye", "s2c");
        MessageActivity activity = open(null);

        // Tapping a message's text opens its options dialog: item 0 copies, item 1 deletes that
        // message, and item 2 deletes the whole conversation.
        row(activity, 1).findViewById(R.id.singleMsg).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Conversation", shadowOf(options).getItems()[2].toString());
        shadowOf(options).clickOnItem(0);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The copy holds the message text without its stored time; trim allows for spaces around
        // it.
        assertEquals("selam", clipboard.getText().toString().trim());

        row(activity, 0).findViewById(R.id.singleMsg).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Deleting hello leaves two messages in both the screen's list and the table, with selam
        // now first; split drops the appended time.
        assertEquals(2, Globals.previousMsgListOfCurrentMobileNum.size());
        assertEquals("selam", MessageHelper.getAllMsgsObjectsByMobileNumber(FRIEND).get(0).msg.split(" ")[0]);

        row(activity, 0).findViewById(R.id.singleMsg).performClick();
        // Delete Conversation from any row empties both the list and the table for FRIEND.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(Globals.previousMsgListOfCurrentMobileNum.isEmpty());
        assertTrue(MessageHelper.getAllMsgsObjectsByMobileNumber(FRIEND).isEmpty());
    }

    @Test
    public void pasteInsertsTheClipboardAtTheCursorOrAsksForSomething() {
        MessageActivity activity = open("ab");
        // With nothing copied, paste only warns.
        activity.pasteAction(null);
        assertEquals("Please copy something to paste", lastToast());

        app.getSystemService(ClipboardManager.class).setText(" xy ");
        EditText edit = activity.findViewById(R.id.messageEditText);
        // Cursor between a and b; the copied text is trimmed and inserted at the cursor, so " xy "
        // gives axyb.
        edit.setSelection(1);
        activity.pasteAction(null);
        assertEquals("axyb", field(activity));
    }

    @Test
    public void wishIsStoredShownAsItsPictureAndTheDraftComesBack() throws Exception {
        // An installation whose userId is FRIEND gives the wish's push a recipient at
        // ChatServerStandIn.
        ChatServerStandIn.installations.put("conversation", new JSONObject().put("userId", FRIEND));
        // Registers this device first, since the push is checked at the end.
        startRegistered(InboxActivity.class);
        MessageActivity conversation = open("draft");
        // wish opens WishActivity; the draft must survive the round trip.
        conversation.wish(null);
        WishActivity wishes = follow(WishActivity.class);
        ListView list = wishes.findViewById(R.id.list);
        // 56 wishes, with excited at position 1.
        assertEquals(56, list.getAdapter().getCount());
        View excited = list.getAdapter().getView(1, null, list);
        assertEquals("excited", text(excited, R.id.txt));

        // Picking a wish stores its name wrapped in wished tags, followed by the time, finishes
        // the wish screen and reopens the conversation with the draft.
        list.performItemClick(excited, 1, 1);

        assertTrue(wishes.isFinishing());
        assertTrue(MessageHelper.getAllMsgsObjectsByMobileNumber(FRIEND).get(0).msg.startsWith("<wished>excited</wished> "));
        MessageActivity back = follow(MessageActivity.class);
        assertEquals("draft", field(back));
        ImageView picture = row(back, 0).findViewById(R.id.wishImageView);
        // The wish row shows the drawable of that name in place of text.
        assertEquals(R.drawable.excited, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // The push carries the wish markup after the colon, so the recipient gets the wish name,
        // not the picture.
        waitFor(() -> ChatServerStandIn.pushes.stream()
                .anyMatch(p -> p[0].equals(FRIEND) && p[1].contains(": <wished>excited<")));
    }

    @Test
    public void backFromTheWishesReturnsTheDraft() {
        // Opened directly with the draft in tempmessage; back alone must hand the draft to the new
        // conversation screen.
        Intent intent = new Intent(app, WishActivity.class).putExtra("mobilenumber", FRIEND)
                .putExtra("tempmessage", "draft");
        Robolectric.buildActivity(WishActivity.class, intent).setup().get().onBackPressed();
        assertEquals("draft", field(follow(MessageActivity.class)));
    }
}

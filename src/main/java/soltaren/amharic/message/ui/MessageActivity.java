/*
 * Shows the conversation with one mobile number and lets the user type in Amharic. onCreate reads
 * the "mobilenumber" extra and an optional "tempmessage" draft, and publishes this activity and
 * three new Handlers in Globals. It loads the stored messages for that number into a
 * MessageActivityCustomList and attaches the Amharic CustomKeyboard to the message box. The draft
 * travels to WishActivity in the "tempmessage" extra and comes back the same way. Leaving the
 * screen always finishes it and starts InboxActivity.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import soltaren.amharic.message.R;
import soltaren.amharic.message.database.ContactHelper;
import soltaren.amharic.message.database.MessageHelper;
import soltaren.amharic.message.keyboard.CustomKeyboard;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.utils.Utils;

public class MessageActivity extends Activity {

	private String mobileNumber = null;
	int themeLayout = R.id.keyboardview;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		Utils.actionBarColor(this);

		// The Handlers are created here on the main thread, so any Runnable posted to them later
		// runs on this activity's thread. pasteAction finds the edit text through
		// Globals.messageActivity.
		Globals.messageActivity = this;
		Globals.updateMsg2ActivityHandler_ReciverThread = new Handler();
		Globals.updateStatusSent2ActivityHandler_SenderThread = new Handler();
		Globals.updateStatusReached2ActivityHandler_SenderThread = new Handler();

		Intent intent = getIntent();
		mobileNumber = intent.getStringExtra("mobilenumber");

		// check if there is any message that should be auto appended to the
		// edittext
		String tempMsg = intent.getStringExtra("tempmessage");
		if (tempMsg != null) { // means there is some thing that should be
			// auto appended.
			EditText edittext = (EditText) findViewById(R.id.messageEditText);
			// The box is emptied first so the draft becomes its whole content rather than being
			// added to old text.
			edittext.setText("");
			Editable editable = edittext.getEditableText();
			int position = edittext.getSelectionStart();
			editable.insert(position, tempMsg);
		}

		// This must be set before loadPreviousMessages, because getPreviousMessages queries by
		// Globals.currentMobileNumber and not by its argument.
		Globals.currentMobileNumber = mobileNumber; // store the current
		// selected contact
		// mobile number
		loadPreviousMessages(mobileNumber); // load current mobile Number's
		// Message from db

		String contactName = ContactHelper.getNameFromMobile(mobileNumber);
		// A number with no stored contact name falls back to the raw number, so the title reads
		// "To : " followed by the digits.
		if (contactName == null) {// if its not from contact just show the
			// number only
			contactName = mobileNumber;
		}
		setTitle("To : " + contactName);
	}

	/**
	 * Each call builds a fresh CustomKeyboard and replaces the global one.
	 * Utils.resetKeyboardFlags runs before keyboard_amharic is set, so that assignment is the last
	 * word on the flag.
	 */
	void loadPreviousMessages(String mobile) {
		getPreviousMessages(mobile);
		// keyboard related
		// attach the Amharic keyboard layout to the message edit text
		Globals.customKeyboard = new CustomKeyboard(themeLayout,
				R.xml.keyboard_amharic);
		Globals.customKeyboard.registerEditText(R.id.messageEditText);
		Globals.keyboard_current = "amharic";
		Utils.resetKeyboardFlags();
		Globals.keyboard_amharic = true;
	}

	/**
	 * The parameter is not used; the query key is Globals.currentMobileNumber.
	 */
	public void getPreviousMessages(String senderMobileNumber) {
		ListView listView = (ListView) findViewById(R.id.userMessageListView);
		// clear() empties the old list object, which an earlier adapter may still hold, before the
		// global points to the freshly loaded list. The new adapter is kept in
		// Globals.msgActivityListAdapter, where code outside this class can reach it.
		Globals.previousMsgListOfCurrentMobileNum.clear();
		Globals.previousMsgListOfCurrentMobileNum = MessageHelper
				.getAllMsgsTextByMobileNumber(Globals.currentMobileNumber);
		Globals.msgActivityListAdapter = new MessageActivityCustomList(this,
				Globals.previousMsgListOfCurrentMobileNum,
				Globals.currentMobileNumber);
		listView.setAdapter(Globals.msgActivityListAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void onBackPressed() {
		finish();
		Intent intent = new Intent(getBaseContext(), InboxActivity.class);
		startActivity(intent);
	}

	/**
	 * The current draft text goes along so WishActivity can hand it back when it reopens this
	 * screen.
	 */
	public void wish(View view) {
		Intent intent = new Intent(getBaseContext(), WishActivity.class);
		intent.putExtra("mobilenumber", Globals.currentMobileNumber);
		// More for Filling the tempmessage bar
		intent.putExtra("tempmessage",
				((EditText) findViewById(R.id.messageEditText)).getText()
						.toString());
		startActivity(intent);
	}

	public void backAction(View view) {
		finish();
		Intent intent = new Intent(getBaseContext(), InboxActivity.class);
		startActivity(intent);
	}

	/**
	 * A clipboard with no text only shows a toast. Otherwise the text is trimmed, so "  hi "
	 * becomes "hi", and inserted at the cursor. Text that is only whitespace trims to "" and is
	 * skipped.
	 */
	public void pasteAction(View view) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (!clipboard.hasText()) {
			Toast.makeText(this, "Please copy something to paste",
					Toast.LENGTH_SHORT).show();
		} else {
			String clipboardData = clipboard.getText().toString().trim();
			if (!clipboardData.trim().equals("")) {
				EditText edittext = (EditText) Globals.messageActivity
						.findViewById(R.id.messageEditText);
				Editable editable = edittext.getText();
				int position = edittext.getSelectionStart();
				editable.insert(position, clipboardData);
			}
		}
	}
}

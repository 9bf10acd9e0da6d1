/*
 * Handles keys from the custom keyboard views by editing the EditText that has focus in
 * Globals.messageActivity. Special codes send the message, switch among the Amharic, English,
 * emoji and digit layouts, move the cursor, delete or clear. Any other code is inserted as a
 * character and may open the popup. A layout switch builds a new CustomKeyboard, registers the
 * message EditText on it, resets the Globals layout flags and then sets the flags for the new
 * layout. Sending saves the text with a time to the message store and appends it to the shown
 * list. When notifications are on, it also pushes an alert to installations whose userId is the
 * current mobile number.
 */
package soltaren.amharic.message.keyboard;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import org.json.JSONException;
import org.json.JSONObject;

import soltaren.amharic.message.R;
import soltaren.amharic.message.database.Message;
import soltaren.amharic.message.database.MessageHelper;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.utils.Utils;

public class KeyBoardListioner  implements KeyboardView.OnKeyboardActionListener {
	private boolean mCapsLock;
	private boolean mPredictionOn;
	public static boolean mCompletionOn;
	/**
	 * Codes the layouts give to their switch keys; onKey tests them before the default branch, so
	 * they are never inserted as text.
	 */
	public static final int Code123 = -2;
	public static final int CodeEM = -3;
	public static final int CodeKB = -7;
	public static final int CodeTM = -9;

	private int mLastDisplayWidth;
	private String mWordSeparators;
	private StringBuilder mComposing = new StringBuilder();
	private long mMetaState;
	private WordComposer mWord = new WordComposer();
	private CompletionInfo[] mCompletions;
	private long mLastShiftTime;
	private KeyboardView mInputView;
	/**
	 * Cursor and clear codes, also caught before the default branch.
	 */
	public static final int CodeAllLeft = 55001;
	public static final int CodeLeft = 55002;
	public static final int CodeRight = 55003;
	public static final int CodeAllRight = 55004;
	public static final int CodeClear = 55006;

public KeyBoardListioner(){
}

@Override
public void onKey(int key, int[] keyCodes) {
	View currentFocus = Globals.messageActivity.getWindow().getCurrentFocus();

	// Exact class match: a view of an EditText subclass makes onKey do nothing.
	if (currentFocus != null && currentFocus.getClass() == EditText.class) {
		EditText focusEditText = (EditText) currentFocus;
		Editable editable = focusEditText.getText();
		int start = focusEditText.getSelectionStart();
		// Every key first closes an open popup, so typing on hides the popup from the previous
		// character.
		Globals.customKeyboard.dismissPopupKeyboard();

		if (key == Keyboard.KEYCODE_DONE) { // SEND Key
			
			String time = Utils.currentTime();
			String msgToSend = focusEditText.getText().toString();
			
			// The stored text is the typed message, a space, then Utils.currentTime().
			String msgAndTime = msgToSend + " " + time;
			
			boolean result = false;
			
			// A blank or whitespace-only message only shows a toast. Otherwise the field is
			// cleared before saving, and a failed save puts the text back and shows an error.
			if (msgToSend.trim().equals("")) {
				Toast.makeText(Globals.messageActivity, "Please write something to send",
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				 // The field is emptied before saving and given back its text if the save fails.
				 focusEditText.setText("");
				try {
					result = UpdateMessageToDeviceDatabase(msgAndTime);
					if (result) {
						// Only the list copy goes through Utils.formatMsg; the store keeps
						// msgAndTime as it is.
						UpdateMessageToActivityList(Utils.formatMsg(msgAndTime));
					} else {
						focusEditText.setText(msgToSend);
						// Caught just below, so the user sees "Error : Unable To Insert".
						throw new Exception("Unable To Insert");
					}
				} catch (Exception e) {
					Toast.makeText(
							Globals.messageActivity,
							"Error : "+e.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (key == CodeKB ) {
			// Any English flag switches to Amharic. Otherwise the English layout loads with shift
			// turned off.
			if( Globals.keyboard_english || Globals.keyboard_english_shift ) {
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_amharic );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "amharic";
				Utils.resetKeyboardFlags();
				Globals.keyboard_amharic = true;
			}
			else {
				Globals.isShiftEnabled = false;
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_english );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "english";
				Utils.resetKeyboardFlags();
				Globals.keyboard_english = true;
			}
		} else if (key == CodeTM ) {
			if( !Globals.keyboard_english && !Globals.keyboard_english_shift ) {
				// English is attached to R.id.keyboardview1, while the Amharic branch uses
				// R.id.keyboardview.
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview1, R.xml.keyboard_english );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "english";
				Utils.resetKeyboardFlags();
				Globals.keyboard_english = true;
			}
			else {
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_amharic );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "amharic";
				Utils.resetKeyboardFlags();
				Globals.keyboard_amharic = true;
			}
		}  else if (key == CodeEM ) {
			Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_emoji );
			Globals.customKeyboard.registerEditText(R.id.messageEditText);
			Globals.keyboard_current = "em";
			Utils.resetKeyboardFlags();
			Globals.keyboard_em = true;
			// keyboard_english is set as well, so a later CodeKB leads to Amharic.
			Globals.keyboard_english = true;
		} else if (key == Code123 ) {
			Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_123 );
			Globals.customKeyboard.registerEditText(R.id.messageEditText);
			Globals.keyboard_current = "123";
			Utils.resetKeyboardFlags();
			Globals.keyboard_123 = true;
			Globals.keyboard_english = true;
		} else if (key == CodeClear) {
			if (editable != null) {
				editable.clear();
			}
		} else if (key == CodeLeft ) {
			if (start > 0) {
				focusEditText.setSelection(start - 1);
			}
		} else if (key == CodeRight ) {
			if (start < focusEditText.length()) {
				focusEditText.setSelection(start + 1);
			}
		} else if (key == CodeAllLeft ) {
			focusEditText.setSelection(0);
		} else if (key == CodeAllRight ) {
			focusEditText.setSelection(focusEditText.length());
		} else if (key == Keyboard.KEYCODE_DELETE)  {
			if (editable != null && start > 0) {
				editable.delete(start - 1, start);
			}
		} else if ( key == Keyboard.KEYCODE_SHIFT ) {
			KeyboardView kv = (KeyboardView) Globals.messageActivity.findViewById(R.id.keyboardview);
			kv.setShifted(true);
			// Keyboard for shifted amharic.
			if( Globals.keyboard_amharic ) {
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_amharic_shift );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "amharic_shift";
				Utils.resetKeyboardFlags();
				Globals.keyboard_amharic_shift = true;
			}
			else if( Globals.keyboard_amharic_shift ) {
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_amharic );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "amharic";
				Utils.resetKeyboardFlags();
				Globals.keyboard_amharic = true;
			}
			// Keyboard for shifted digits.
			else if (Globals.keyboard_123) {
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_123_shift );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "123_shift";
				Utils.resetKeyboardFlags();
				Globals.keyboard_123_shift = true;
			} else if (Globals.keyboard_123_shift) {
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_123 );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "123";
				Utils.resetKeyboardFlags();
				Globals.keyboard_123 = true;
			}
			// Keyboard for shifted emoticons.
			else if (Globals.keyboard_em) {
				Globals.isShiftEnabled = true;
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_emoji_shift );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "em_shift";
				Utils.resetKeyboardFlags();
				Globals.keyboard_em_shift = true;
			} else if (Globals.keyboard_em_shift) {
				Globals.isShiftEnabled = false;
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_emoji );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "em";
				Utils.resetKeyboardFlags();
				Globals.keyboard_em = true;
			}
			// Keyboard for shifted english.
			else if( Globals.keyboard_english ) {
				Globals.isShiftEnabled = true;
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_english_shift );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "english_shift";
				Utils.resetKeyboardFlags();
				Globals.keyboard_english_shift = true;
			}
			else if( Globals.keyboard_english_shift ) {
				Globals.isShiftEnabled = false;
				Globals.customKeyboard = new CustomKeyboard( R.id.keyboardview, R.xml.keyboard_english );
				Globals.customKeyboard.registerEditText(R.id.messageEditText);
				Globals.keyboard_current = "english";
				Utils.resetKeyboardFlags();
				Globals.keyboard_english = true;
			}
		} else  {
			String code = Character.toString ((char) key);
			if( key >= 'a' && key <= 'z' && Globals.isShiftEnabled )
				code = code.toUpperCase();
			// The popup is posted here but built after the insert below, so its backspace removes
			// this character. A shifted 98 ('b') inserts "B".
			Globals.customKeyboard.onShowMiniKeyboard(keyCodes[0]);
			editable.insert(start, code);
		}
	}
}

/**
 * Saves with status "init"; any exception becomes a false result.
 */
public boolean  UpdateMessageToDeviceDatabase(String msg) {

	boolean result = false;
	try {
		Message message = new Message();
		message.msg = msg;
		message.mobile = Globals.currentMobileNumber;
		message.status = "init";
		MessageHelper.insertToMessage(message);
		result = true;
	} catch (Exception e) {
		result = false;
	}
	return result;
}



public static void UpdateMessageToActivityList(String msg) {
		// A message "hi" plus a time t becomes "<mine> : hi t init".
		String outgoingMsg = "<mine>" + " : " + msg+" init";
		Globals.previousMsgListOfCurrentMobileNum.add(outgoingMsg);
		Globals.msgActivityListAdapter.notifyDataSetChanged();
		if (Globals.isNotification) {
			ParseQuery<ParseInstallation> query = ParseInstallation
					.getQuery();
			query.whereEqualTo("userId", Globals.currentMobileNumber);

			String alert = Globals.userEmail + ": " + msg;

			JSONObject jsonobject = new JSONObject();
			try {
				jsonobject.put("alert", alert);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			ParsePush push = new ParsePush();
			push.setQuery(query);
			push.setData(jsonobject);
			// Sent in the background, so onKey does not wait for it.
			push.sendInBackground();

		}

}
/**
 * Swipes, presses, releases and text input do nothing; only onKey acts.
 */
@Override
public void swipeRight() {
	
}
@Override
public void swipeLeft() {
	
}
@Override
public void swipeDown() {
	
}
@Override
public void swipeUp() {
	
}
@Override
public void onPress(int primaryCode) {
	
}
@Override
public void onRelease(int primaryCode) {
	
}
@Override
public void onText(CharSequence text) {
	
}

}

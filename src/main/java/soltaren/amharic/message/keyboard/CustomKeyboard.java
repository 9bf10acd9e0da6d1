/*
 * Replaces the system soft keyboard with a KeyboardView from Globals.messageActivity, and adds a
 * popup of alternate characters for keys that define them. The constructor loads a layout,
 * attaches a KeyBoardListioner and caches the layout's keys. registerEditText then shows or hides
 * the view on focus and consumes touches so that they only move the cursor. When the listener
 * inserts a character, onShowMiniKeyboard finds that key in the cache and, if it has popup
 * characters, posts a message. The handler for that message builds, measures and places a
 * PopupWindow. Picking a popup key replaces the character before the cursor with the chosen one.
 */
package soltaren.amharic.message.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import java.util.List;

import soltaren.amharic.message.R;
import soltaren.amharic.message.utils.Globals;

public class CustomKeyboard {
	public KeyboardView mKeyboardView;
    /**
     * A new listener is made for each CustomKeyboard, so its fields do not carry over when a
     * layout switch builds a new instance.
     */
    private KeyboardView.OnKeyboardActionListener  mOnKeyboardActionListener =new KeyBoardListioner();
    private LatinKeyboard mQwertyPopUpKeyboard;
    private KeyboardView mPopInputView;
    private boolean mMiniKeyboardVisible = false;
    private PopupWindow mMiniKeyboardPopup;
    /**
     * Set by onShowMiniKeyboard and read by the handler for its popup characters, popup layout and
     * x/y, so it must be set before MSG_LONGPRESS_KEY is handled.
     */
    private Keyboard.Key mkey;
    /**
     * Keys of the loaded layout, searched by their first code in onShowMiniKeyboard.
     */
    private Keyboard.Key[] mKKeys;
	private PopUpKeyListener lst;
	/**
	 * Window position of the main keyboard view, taken on the first popup and reused for later
	 * ones.
	 */
	private int[] mWindowOffset;
	private static final int MSG_LONGPRESS_KEY = 1;
	private final UpdateHandler mHandler = new UpdateHandler();
    /**
     * Built with no looper argument, so it posts to the looper of the creating thread; popup work
     * therefore runs after the current key event returns.
     */
    class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LONGPRESS_KEY:
				
					// The open popup is closed before the field is pointed at a new PopupWindow,
					// so the old one is not left on screen. The view must be created before setup
					// measures it, and measured before showMiniKeyboard reads its size.
					dismissPopupKeyboard();
					mMiniKeyboardPopup = new PopupWindow(Globals.messageActivity);
					createMiniKeyboard();
			        setupMiniKeyboardContainer(Globals.messageActivity, mkey.popupCharacters, mkey.popupResId);
			        showMiniKeyboard();
				break;
			}
		}
	}
    
	public CustomKeyboard( int viewid, int layoutid ) {
		
		// The activity must already have set its content view containing viewid.
		mKeyboardView = (KeyboardView)Globals.messageActivity.findViewById(viewid);
		mKeyboardView.setKeyboard( new Keyboard(Globals.messageActivity, layoutid ));
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
		// A second Keyboard is parsed from the same layout only to cache its keys; their codes,
		// popup data and coordinates match the drawn ones.
		getKey(new Keyboard(Globals.messageActivity, layoutid));
		// Stops the system keyboard from opening when the window gains focus.
		Globals.messageActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
	}
	public void getKey(Keyboard kb)
	{
		List<Keyboard.Key> keys = kb.getKeys();
		mKKeys = keys.toArray(new Keyboard.Key[keys.size()]);
		Log.e("SetKeyborad", ""+keys.size());
		mKeyboardView.requestLayout();
		mKeyboardView.invalidateAllKeys();
	}
	public boolean isCustomKeyboardVisible() {
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}
	
	public void showCustomKeyboard( View v ) {
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		// Hides a system keyboard that v's window may already show.
		if( v!=null )
			((InputMethodManager)Globals.messageActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}
	
	/**
	 * Must be called on each new CustomKeyboard, because the listeners call this instance's show
	 * and hide.
	 */
	public void registerEditText(int resid) {
		// Find the EditText 'resid'
		EditText edittext= (EditText)Globals.messageActivity.findViewById(resid);
		// Make the custom keyboard appear
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    // NOTE By setting the on focus listener, we can show the custom keyboard when the edit box gets focus, but also hide it when the edit box loses focus
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(hasFocus) showCustomKeyboard(v); else hideCustomKeyboard();
		    }
		});
		// Disable standard keyboard hard way: consume touches and only move the cursor
		edittext.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	EditText edittext =(EditText) v;
		        // Returning true for every action stops the EditText's own touch handling, so only
		        // ACTION_UP moves the cursor. Scroll offsets turn the touch into content
		        // coordinates: y=40 with scrollY=120 finds the line at 160.
		        switch(event.getAction()){
		        case MotionEvent.ACTION_UP: // NOTE Place the cursor when the finger is released
		 
		    	Layout layout = edittext.getLayout();
		        float x = event.getX() + edittext.getScrollX();
		        float y = event.getY() + edittext.getScrollY();
		        int line = layout.getLineForVertical((int)y);
		        int offset = layout.getOffsetForHorizontal(line, x);
		        edittext.setSelection(offset);
		        break;
		        default:
		        	break;
		        }
		        return true;
		    }
		});
	}
	
	private void createMiniKeyboard() {
		
		LayoutInflater layoutInflater = (LayoutInflater) Globals.messageActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopInputView = (KeyboardView) layoutInflater.inflate(
				R.layout.popup_layout_ac, null);
		mPopInputView.setPopupParent(mKeyboardView);
		mPopInputView.setPreviewEnabled(false);
		mPopInputView
				.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
					@Override
					public void swipeUp() {
					}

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
					public void onText(CharSequence text) {
						// Text input from the popup only closes it and inserts nothing.
						if (isPopupShowing()) {
							dismissPopupKeyboard();
						}
					}

					@Override
					public void onRelease(int primaryCode) {
					}

					@Override
					public void onPress(int primaryCode) {
					}

					@Override
					public void onKey(int primaryCode, int[] keyCodes) {
						// Replace the character typed before the popup opened
						backspace();
						// The main listener has just inserted the base character before the
						// cursor, so this backspace removes it before the chosen code goes in.
						writeEdit( primaryCode, keyCodes );
						
						if (isPopupShowing()) {
							dismissPopupKeyboard();
						}
					}
				});

	}
	/**
	 * Deletes one character before the cursor of the focused view, which is cast to EditText.
	 */
	private void backspace() {
		View currentFocus = Globals.messageActivity.getWindow().getCurrentFocus();
		EditText focusEditText = (EditText) currentFocus;
		Editable editable = focusEditText.getText();
		int start = focusEditText.getSelectionStart();
		editable.delete(start - 1, start); 
	}
	/**
	 * Inserts at the selection start. With Globals.isShiftEnabled, a code in 'a'..'z' is
	 * uppercased: 113 ('q') becomes "Q".
	 */
	private void writeEdit( int primaryCode, int[] keyCodes ) {
		View currentFocus = Globals.messageActivity.getWindow().getCurrentFocus();
		EditText focusEditText = (EditText) currentFocus;
		Editable editable = focusEditText.getText();
		int start = focusEditText.getSelectionStart();
		String code = Character.toString ((char) primaryCode);
		if( primaryCode >= 'a' && primaryCode <= 'z' && Globals.isShiftEnabled )
			code = code.toUpperCase();
		editable.insert(start, code);	
	}
	protected boolean isPopupShowing() {
		if (mMiniKeyboardPopup != null && mMiniKeyboardVisible) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Returns true only when a popup was actually closed.
	 */
	public boolean dismissPopupKeyboard() {
		boolean showing = false;
		if (isPopupShowing()) {
			mMiniKeyboardPopup.dismiss();
			mMiniKeyboardVisible = false;
			showing = true;
		}
		return showing;
	}	
	/**
	 * X is the key's x plus the view's window offset, minus the popup's left padding. A
	 * non-negative X is clamped so the popup stays within the keyboard width: width 720, popup
	 * 300, x 600 gives 420. Y is finally taken from the display height less the keyboard height
	 * and twice the popup height: 1920 - 600 - 240 = 1080.
	 */
	private void showMiniKeyboard() {

		if (mWindowOffset == null) {
			mWindowOffset = new int[2];
			mKeyboardView.getLocationInWindow(mWindowOffset);
		}
		
		int popupX = mkey.x + mWindowOffset[0];
		
		popupX -= mPopInputView.getPaddingLeft(); 
		int popupY = mkey.y + mWindowOffset[1];
			popupY += mKeyboardView.getPaddingTop();
		popupY -= mPopInputView.getMeasuredHeight();
		popupY -= mPopInputView.getPaddingBottom();
		popupY += 10;
		if (popupX >= 0) {
			if (popupX > mKeyboardView.getMeasuredWidth() - mPopInputView.getMeasuredWidth())
				popupX = mKeyboardView.getMeasuredWidth() - mPopInputView.getMeasuredWidth();
		}

		int display_H = Globals.messageActivity.getWindow().getWindowManager().getDefaultDisplay().getHeight();
		popupY = display_H - mKeyboardView.getHeight() - mPopInputView.getMeasuredHeight() * 2;

		mMiniKeyboardPopup.setContentView(mPopInputView);
		mMiniKeyboardPopup.setWidth(mPopInputView.getMeasuredWidth());
		mMiniKeyboardPopup.setHeight(mPopInputView.getMeasuredHeight());
		mMiniKeyboardPopup.showAtLocation(mKeyboardView, Gravity.NO_GRAVITY, popupX, popupY);		
		mMiniKeyboardVisible = true;
	}
	public boolean ismMiniKeyboardVisible() {
		return mMiniKeyboardVisible;
	}
	public void setmMiniKeyboardVisible(boolean mMiniKeyboardVisible) {
		this.mMiniKeyboardVisible = mMiniKeyboardVisible;
	}	
	/**
	 * With null popupCharacters, the keyboard built for an earlier popup is reused. Measuring with
	 * AT_MOST display bounds gives showMiniKeyboard the popup's measured size.
	 */
	void setupMiniKeyboardContainer(Context context, CharSequence popupCharacters, int resId) {
		if (popupCharacters != null) {
			mQwertyPopUpKeyboard = new LatinKeyboard(
					Globals.messageActivity, resId,
					popupCharacters, 7, 0);
		}
		if (mQwertyPopUpKeyboard != null) {
			mPopInputView.setKeyboard(mQwertyPopUpKeyboard);
			mPopInputView.measure(
					View.MeasureSpec
							.makeMeasureSpec(Globals.messageActivity
									.getWindow().getWindowManager()
									.getDefaultDisplay().getWidth(),
									View.MeasureSpec.AT_MOST),
					View.MeasureSpec
							.makeMeasureSpec(Globals.messageActivity
									.getWindow().getWindowManager()
									.getDefaultDisplay().getHeight(),
									View.MeasureSpec.AT_MOST));
		}

	}
	/**
	 * Takes the first cached key whose first code equals key; with no match, mkey keeps its
	 * earlier value. A popup is posted only for a key with a popup layout, non-empty popup
	 * characters and a code other than CodeEM.
	 */
	public void onShowMiniKeyboard(int key) {
		for(int i = 0 ; i < mKKeys.length ; i++ )
		{
			if(key == mKKeys[i].codes[0])
			{
				mkey = mKKeys[i];
				break;
			}
		}
			if (mkey.popupResId != 0 && mkey.codes[0] != KeyBoardListioner.CodeEM) {
				if (mkey != null) {
					if (mkey.popupCharacters != null
							&& mkey.popupCharacters.length() > 0) {
						mHandler.sendEmptyMessage(MSG_LONGPRESS_KEY);
					}
				}
				mKeyboardView.invalidateAllKeys();
			}
		
	}
	public void setListener(PopUpKeyListener lst)
	{
		this.lst = lst;
	}	
}

/*
 * Extends the platform keyboard view so that a key carrying a popup resource opens a small
 * floating keyboard of its popup characters. Each invalidateKey call goes through
 * onShowMiniKeyboard, which looks the key up in the array cached by setKeyboard. A cancel key with
 * a popup resource is reported to the listener as the options code. Any other key with popup
 * characters posts a message that builds a fresh popup window and view, loads a keyboard of those
 * characters, measures it and places it near the key. Taps in the popup go to this view's listener
 * and close it, and handleBack also closes it.
 */
package soltaren.amharic.message.keyboard;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import java.util.List;

import soltaren.amharic.message.R;

public class LatinKeyboardView extends KeyboardView {

	/**
	 * Sent to the listener in place of a cancel key that has a popup resource.
	 */
	static final int KEYCODE_OPTIONS = -100;
	private static final int MSG_LONGPRESS_KEY = 1;
	private static final String TAG = "LatinKeyboardView";
	Context mContext;
	private final UpdateHandler mHandler = new UpdateHandler();
	private boolean mMiniKeyboardVisible = false;
	/**
	 * Keys of the current keyboard, indexed by the key index given to invalidateKey; setKeyboard
	 * must run before any key is invalidated.
	 */
	private Keyboard.Key[] mKKeys;
	private int[] mWindowOffset;
	private OnKeyboardActionListener mKeyboardActionListener;
	/**
	 * Key whose popup is pending or shown; set in onShowMiniKeyboard and read later by the handler
	 * and showMiniKeyboard.
	 */
	Keyboard.Key mkey;
	private LatinKeyboard mQwertyPopUpKeyboard;
	private PopupWindow mMiniKeyboardPopup;
	private KeyboardView mPopInputView;
	InputMethodService inputService;

	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public void invalidateKey(int keyIndex) {
		onShowMiniKeyboard(keyIndex);
		super.invalidateKey(keyIndex);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return super.onTouchEvent(me);
	}

	@Override
	public void setKeyboard(Keyboard keyboard) {
		List<Keyboard.Key> keys = keyboard.getKeys();
		mKKeys = keys.toArray(new Keyboard.Key[keys.size()]);
		Log.e("SetKeyborad", "" + keys.size());
		requestLayout();
		invalidateAllKeys();
		super.setKeyboard(keyboard);
	}

	// Called whenever a key is invalidated; shows the popup keyboard
	// for keys that have popup characters.
	public void onShowMiniKeyboard(int k) {
		mkey = mKKeys[k];
		if (mkey.popupResId != 0) {

			if (mkey.codes[0] == Keyboard.KEYCODE_CANCEL) {
				getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
			} else {
				if (mkey != null) {
					if (mkey.popupCharacters != null
							&& mkey.popupCharacters.length() > 0) {
						// Building the popup is queued on the handler, so it runs after the
						// current invalidation has returned.
						mHandler.sendEmptyMessage(MSG_LONGPRESS_KEY);
					}
				}
				invalidateAllKeys();
			}
		}
	}

	@Override
	protected boolean onLongPress(Keyboard.Key popupKey) {		
		return super.onLongPress(popupKey);	
	}

	private void createMiniKeyboard() {

		LayoutInflater inflate = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated each time the popup opens, so no keyboard or listener carries
		// over from an earlier popup.
		mPopInputView = (KeyboardView) inflate.inflate(
				R.layout.popup_layout_ac, null);
		mPopInputView.setPopupParent(this);

		// A key or text from the popup is passed on to this view's listener, then the popup
		// closes.
		mPopInputView
				.setOnKeyboardActionListener(new OnKeyboardActionListener() {
					// this is actually the keyboardview listener
					public void onKey(int primaryCode, int[] keyCodes) {
						// The enclosing view's listener receives popup keys and text just as it
						// receives keys from the main keyboard.
						getOnKeyboardActionListener().onKey(primaryCode, keyCodes);
						if (isPopupShowing()) {
							dismissPopupKeyboard();
						}
						return;
					}

					public void onPress(int primaryCode) {
					}

					public void onRelease(int primaryCode) {
					}

					public void onText(CharSequence text) {
						getOnKeyboardActionListener().onText(text);
						if (isPopupShowing()) {
							dismissPopupKeyboard();
						}
						return;
					}

					public void swipeLeft() {
					}

					public void swipeRight() {
					}

					public void swipeDown() {
					}

					public void swipeUp() {
					}

				});

	}

	private void showMiniKeyboard() {
		if (mWindowOffset == null) {
			mWindowOffset = new int[2];
			getLocationInWindow(mWindowOffset);
		}
		int popupX = mkey.x + mWindowOffset[0];
		popupX -= mPopInputView.getPaddingLeft();
		int popupY = mkey.y + mWindowOffset[1];
		popupY += getPaddingTop();
		popupY -= mPopInputView.getMeasuredHeight();
		popupY -= mPopInputView.getPaddingBottom();
		int x = popupX;
		// Keeps the popup within this view's right edge: with a view width of 720, a popup width
		// of 300, key x 500 and no offset or padding, x is 500, which is above 420, so it becomes
		// 420.
		if (x >= 0 && x > getMeasuredWidth() - mPopInputView.getMeasuredWidth()) {
			x = getMeasuredWidth() - mPopInputView.getMeasuredWidth();
		}

		// For a popup 120 pixels tall, y is 113 and the window is shown at vertical position -113.
		int y = mPopInputView.getMeasuredHeight() - 7;
		mMiniKeyboardPopup.setContentView(mPopInputView);
		mMiniKeyboardPopup.setWidth(mPopInputView.getMeasuredWidth());
		mMiniKeyboardPopup.setHeight(mPopInputView.getMeasuredHeight());
		mMiniKeyboardPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, -y);

		mMiniKeyboardVisible = true;
	}

	public boolean ismMiniKeyboardVisible() {
		return mMiniKeyboardVisible;
	}

	public void setmMiniKeyboardVisible(boolean mMiniKeyboardVisible) {
		this.mMiniKeyboardVisible = mMiniKeyboardVisible;
	}

	void setupMiniKeyboardContainer(Context context, CharSequence popupCharacters, int popupResID) {

		if(popupCharacters != null){
			mQwertyPopUpKeyboard = new LatinKeyboard(mContext,popupResID, popupCharacters, 7, 0);
		
		}	    
		if (mQwertyPopUpKeyboard != null) {
			mPopInputView.setKeyboard(mQwertyPopUpKeyboard);
			// Measuring, at most this view's size, gives the measured width and height that
			// showMiniKeyboard uses to size the window, so this must run before that method.
			mPopInputView.measure(
					MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		}
	}

	protected boolean isPopupShowing() {
		if (mMiniKeyboardPopup != null && mMiniKeyboardVisible) {
			return true;
		} else {
			return false;
		}
	}

	protected boolean dismissPopupKeyboard() {
		if (isPopupShowing()) {
			mMiniKeyboardPopup.dismiss();
			mMiniKeyboardVisible = false;
			invalidateAllKeys();
			return true;
		}
		return false;
	}

	public boolean handleBack() {
		if (mMiniKeyboardPopup != null && mMiniKeyboardPopup.isShowing()) {
			dismissPopupKeyboard();
			return true;
		}
		return false;
	}

	class UpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Any open popup is closed first, then a new window and view are created, filled,
			// measured and shown, in that order.
			switch (msg.what) {
			case MSG_LONGPRESS_KEY:
				dismissPopupKeyboard();
				mMiniKeyboardPopup = new PopupWindow(mContext);
				createMiniKeyboard();
				setupMiniKeyboardContainer(mContext,
						mkey.popupCharacters, mkey.popupResId);
				showMiniKeyboard();

				break;
			}

		}
	}

	
}

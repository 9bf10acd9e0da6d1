/*
 * Shows the distinct numbers that have inbox messages, with a banner ad above the list, and routes
 * the user onward. Tapping a row or entering a number opens MessageActivity with a "mobilenumber"
 * extra, while other buttons open contacts or settings. The list is built once in onCreate from
 * MessageHelper, and row taps are handled by InboxActivityItemListioner.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

import soltaren.amharic.message.R;
import soltaren.amharic.message.database.MessageHelper;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.utils.Utils;

public class InboxActivity extends Activity implements AdListener {

	private ArrayAdapter<String> adapter = null;
	private AdView myAdView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroying the inbox cancels the app's notification through Utils.
		Utils.CancelNotification(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox_activity);
		Utils.actionBarColor(this);
		loadGoogleAds();

		// Setting on item click listener.
		AdapterView.OnItemClickListener msgSenderListioner = new InboxActivityItemListioner(
				this);
		ListView listView = (ListView) findViewById(R.id.senderMobNumList);
		listView.setOnItemClickListener(msgSenderListioner);
		getAllSenderMobNumbers();
	}

	private void loadGoogleAds() {
		// Create the adView.
		myAdView = new AdView(this, AdSize.SMART_BANNER, Globals.adUnitId);
		myAdView.setAdListener(this);
		LinearLayout rootView = (LinearLayout) findViewById(R.id.inboxAdsArea);
		rootView.addView(myAdView, 0);
		AdRequest re = new AdRequest();
		myAdView.loadAd(re);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.inbox, menu);
		return true;
	}

	private void getAllSenderMobNumbers() {
		ListView listView = (ListView) findViewById(R.id.senderMobNumList);

		ArrayList<String> dataList = new ArrayList<String>();

		ArrayList<String> inboxMobileNumList = MessageHelper
				.getMobileNumbersForInbox();

		// making sure that no repeatition of contacts in the array.
		ArrayList<String> uniqueInboxDataList = new ArrayList<String>();
		// Walks the list from the end and keeps the first trimmed copy of each number, so the
		// result is reversed and deduplicated: [A, B, A, C] becomes [C, A, B].
		int i = inboxMobileNumList.size() - 1;

		while (i >= 0) {
			String mobileNumber = inboxMobileNumList.get(i).trim();
			if (!uniqueInboxDataList.contains(mobileNumber)) {
				uniqueInboxDataList.add(mobileNumber);
			}
			i--;
		}
		// Only the source list is cleared; the adapter keeps uniqueInboxDataList.
		inboxMobileNumList.clear();
		adapter = new InboxActivityCustomList(this,
				R.layout.inbox_activity_single_row, uniqueInboxDataList);
		listView.setAdapter(adapter);
	}

	public void newMessage(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Enter mobile/email (\u1235\u120d\u12ad/\u12a2\u121c\u120d \u12ad\u1270\u1271)");

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(input);

		alert.setPositiveButton("Ok (\u12a0\u122d\u1309)",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						final String mobNum = input.getText().toString();

						if (mobNum.trim().equals("")) {
							Toast.makeText(getBaseContext(),
									"Please enter mobile number",
									Toast.LENGTH_SHORT).show();
						} else if (mobNum.trim().equals(
								Globals.deviceUniqueId)) {
							Toast.makeText(
									getBaseContext(),
									"You cannot send message to your self (\u1208\u122b\u1235 \u1218\u120d\u12ad\u1275 \u1218\u120b\u12ad \u12a0\u12ed\u127b\u120d\u121d)",
									Toast.LENGTH_SHORT).show();
						} else {
							// The inbox is finished before the message screen opens, so it is not
							// kept underneath it.
							finish();
							Intent intent = new Intent(getBaseContext(),
									MessageActivity.class);
							intent.putExtra("mobilenumber", mobNum);
							startActivity(intent);
						}
					}
				});

		alert.setNegativeButton("Cancel (\u12a0\u124b\u122d\u1321)",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		alert.show();
	}

	/**
	 * A failure to start ContactActivity is only printed; the user sees nothing.
	 */
	public void loadContacts(View v) {
		try {
			Intent intent = new Intent(getBaseContext(), ContactActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty override: Back does nothing on the inbox.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Settings replaces the inbox instead of stacking on top of it.
	 */
	public void settingAction(View v) {
		finish();
		Intent intent = new Intent(getBaseContext(), SettingActivity.class);
		startActivity(intent);
	}

	/**
	 * AdListener callbacks; none of them reacts to ad events.
	 */
	@Override
	public void onDismissScreen(Ad arg0) {
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad arg0) {
	}

}

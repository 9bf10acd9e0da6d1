/*
 * Lists picture "wishes"; tapping one stores "<wished>name</wished> time" as an outgoing message
 * with status "init". It optionally pushes a Parse notification and reopens MessageActivity with
 * the same number and draft text. wishes and imageId are parallel arrays shown through
 * WishActivityCustomList. An AdMob banner is added at the top of the ads area, and this activity
 * is its listener with empty callbacks.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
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

public class WishActivity extends Activity implements AdListener {

	ListView list;
	String[] wishes = { "bloaded_notsurewhattodo", "excited", "exhausted",
			"feelingbad", "humm", "inlove", "jamming", "money", "nerd_atene",
			"omg_weyne", "silly", "that_is_really", "woooo", "yawning", "ymmy",
			"about_to_puke", "angry", "black_eye", "confused", "crying",
			"delicious", "dizzy", "frawning", "in_love", "jamming_singing",
			"shocking", "sleeping", "sweating", "what", "winking",
			"worried_nerdy", "addisamete", "arefa", "b_day", "ballon", "bday",
			"bdaycd", "bearingofthec", "candy", "crs", "crsms", "daybcd",
			"eastr", "enjoying", "ephmy", "happy_b_day", "happy_bday",
			"happy_birthday", "happyb", "hummm", "love", "mewlede", "newy",
			"ny", "present", "remedane",

	};

	Integer[] imageId = { R.drawable.bloaded_notsurewhattodo,
			R.drawable.excited, R.drawable.exhausted, R.drawable.feelingbad,
			R.drawable.humm, R.drawable.inlove, R.drawable.jamming,
			R.drawable.money, R.drawable.nerd_atene, R.drawable.omg_weyne,
			R.drawable.silly, R.drawable.that_is_really, R.drawable.woooo,
			R.drawable.yawning, R.drawable.ymmy,
			R.drawable.about_to_puke, R.drawable.angry,
			R.drawable.black_eye, R.drawable.confused, R.drawable.crying,
			R.drawable.delicious, R.drawable.dizzy, R.drawable.frawning,
			R.drawable.in_love, R.drawable.jamming_singing,
			R.drawable.shocking, R.drawable.sleeping, R.drawable.sweating,
			R.drawable.what, R.drawable.winking,
			R.drawable.worried_nerdy, R.drawable.addisamete,
			R.drawable.arefa, R.drawable.b_day, R.drawable.ballon,
			R.drawable.bday, R.drawable.bdaycd, R.drawable.bearingofthec,
			R.drawable.candy, R.drawable.crs, R.drawable.crsms,
			R.drawable.daybcd, R.drawable.eastr, R.drawable.enjoying,
			R.drawable.ephmy, R.drawable.happy_b_day,
			R.drawable.happy_bday, R.drawable.happy_birthday,
			R.drawable.happyb, R.drawable.hummm, R.drawable.love,
			R.drawable.mewlede, R.drawable.newy, R.drawable.ny,
			R.drawable.present, R.drawable.remedane, };

	String mobileNumber = null;
	/**
	 * The "" default is overwritten by getStringExtra, which gives null when the extra is absent.
	 */
	String tempmessage = "";
	private AdView myAdView = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_activity);
		Utils.actionBarColor(this);

		// If any step throws, the rest of the setup is skipped without notice. An exception from
		// loadGoogleAds, for example, leaves the list without an adapter.
		try {
			loadGoogleAds();
			Intent intent = getIntent();
			mobileNumber = intent.getStringExtra("mobilenumber");
			tempmessage = intent.getStringExtra("tempmessage");

			WishActivityCustomList adapter = new WishActivityCustomList(this,
					wishes, imageId);
			list = (ListView) findViewById(R.id.list);
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					String wishedItemName = wishes[position];
					String wishTime = Utils.currentTime();
					// Tapping "candy" yields "<wished>candy</wished> " followed by the time. The
					// adapter later cuts the name using the tag lengths, 8 after "<wished>" and 9
					// after "</wished>", and reads the remainder as the time.
					String wishSyntax = "<wished>"
							+ wishedItemName + "</wished>" + " "
							+ wishTime;

					// Navigation and the push happen only when the insert succeeded. Otherwise the
					// user stays here with an error toast.
					if (updateWishToDevice(wishSyntax, mobileNumber)) {
						Toast.makeText(WishActivity.this,
								" You wished " + wishedItemName,
								Toast.LENGTH_SHORT).show();

						// A new MessageActivity is started below, and it reloads the list from the
						// database, so the stored wish appears there.
						finish();
						// Notification send
						if (Globals.isNotification) {
							ParseQuery<ParseInstallation> query = ParseInstallation
									.getQuery();
							query.whereEqualTo("userId",
									Globals.currentMobileNumber);

							String msgForSending = Globals.userEmail + ": "
									+ wishSyntax;
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("alert", msgForSending);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							ParsePush push = new ParsePush();
							push.setQuery(query);
							push.setData(jsonObject);
							push.sendInBackground();
						}
						Intent intent2 = new Intent(getBaseContext(),
								MessageActivity.class);
						intent2.putExtra("mobilenumber", mobileNumber);
						// More for Filling the tempmessage bar
						intent2.putExtra("tempmessage", tempmessage);
						startActivity(intent2);
					} else {
						Toast.makeText(WishActivity.this,
								"Unable to Wish ... please try later "
										+ wishes[position], Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

		} catch (Exception e) {
		}

	}

	/**
	 * The banner is inserted at index 0, so it becomes the first child of wishesAdsArea.
	 */
	private void loadGoogleAds() {
		myAdView = new AdView(this, AdSize.SMART_BANNER,
				Globals.adUnitId);
		myAdView.setAdListener(this);
		LinearLayout rootView = (LinearLayout) findViewById(R.id.wishesAdsArea);
		rootView.addView(myAdView, 0);

		AdRequest re = new AdRequest();
		myAdView.loadAd(re);
	}

	/**
	 * Returns true only when insertToMessage does not throw. The "init" status is shown as an
	 * empty status label by MessageActivityCustomList.
	 */
	private boolean updateWishToDevice(String msg, String mobile) {
		boolean result = false;
		try {
			Message message = new Message();
			message.msg = msg;
			message.mobile = mobile;
			message.status = "init";
			MessageHelper.insertToMessage(message);
			result = true;
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * The same number and draft text are passed back, so MessageActivity restores the unsent text
	 * in its box.
	 */
	public void onBackPressed() {
		finish();
		Intent intent = new Intent(getBaseContext(), MessageActivity.class);
		intent.putExtra("mobilenumber", mobileNumber);
		intent.putExtra("tempmessage", tempmessage);
		startActivity(intent);
	}

	/**
	 * These AdListener callbacks do nothing; the banner loads and shows without the activity
	 * reacting to its events.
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

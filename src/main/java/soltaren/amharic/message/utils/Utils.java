/*
 * Stateless helpers, all but CancelNotification synchronized on the Utils class, so calls to them
 * run one at a time across threads. currentTime and getMsgWithCurrentTimeZone build an eight-field
 * local timestamp joined by "###", and formatMsg turns such a stamp, taken from the last
 * space-separated token of a message, into a short display form. The rest check connectivity
 * through Globals.messageActivity, strip phone numbers down to Globals.charListForMobileNumbers,
 * clear the keyboard flags, tint the title bar and cancel the recorded notifications.
 */
package soltaren.amharic.message.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Time;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Utils {

	// checks the network connectivity
	public synchronized static boolean isNetworkAvailable() {
		// Stays false whenever no message activity is registered, whatever the real connection
		// state.
		boolean isNetworkAvailable = false;
		if (Globals.messageActivity != null) {
			ConnectivityManager cm = (ConnectivityManager) Globals.messageActivity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no default network, so the null test
			// must come before isConnected.
			isNetworkAvailable = (netInfo != null && netInfo.isConnected());
		}
		return isNetworkAvailable;
	}

	/**
	 * returns the processed device phone number. remove unnecessary characters.
	 * e.g +0091 $@345 should give +0091345
	 * 
	 * @param devicePhone
	 * @return
	 */
	public synchronized static String parseMobileNumber(String devicePhone) {
		// A null argument throws NullPointerException at length(); an empty one returns an empty
		// string.
		String parsedDevicePhone = "";
		for (int i = 0; i < devicePhone.length(); i++) {
			// keep only characters allowed in mobile numbers
			boolean isExist = Globals.charListForMobileNumbers
					.contains(devicePhone.charAt(i));
			// Kept characters stay in their original order, e.g. "(0911) 22-33" becomes
			// "09112233".
			if (isExist) {
				parsedDevicePhone = parsedDevicePhone
						+ String.valueOf(devicePhone.charAt(i));
			}
		}
		return parsedDevicePhone;
	}

	/**
	 * Leaves every layout flag false; keyboard_current and isShiftEnabled are not changed here.
	 */
	public synchronized static void resetKeyboardFlags() {
		Globals.keyboard_english = false;
		Globals.keyboard_english_shift = false;
		Globals.keyboard_amharic = false;
		Globals.keyboard_amharic_shift = false;
		Globals.keyboard_123 = false;
		Globals.keyboard_123_shift = false;
		Globals.keyboard_em = false;
		Globals.keyboard_em_shift = false;
	}

	/**
	 * Changes the action bar color from dark balk to any color
	 * 
	 * @param activity
	 */
	public synchronized static void actionBarColor(Activity activity) {
		// change action bar background color
		Window window = activity.getWindow();
		// Returns without any change when the window has no title view or that view has no parent.
		View v = window.findViewById(android.R.id.title);
		if (v == null)
			return;
		ViewParent parent = v.getParent();
		if (parent == null)
			return;
		if (parent instanceof View) {
			View p = (View) parent;
			// Colors the title's parent container rather than the title view itself.
			p.setBackgroundColor(Color.parseColor("#416c4c"));
		}
	}

	/**
	 * Returns the current device time in standard format. Standard format
	 * yyyy###month### day ### hr ### min ### sec ### am_pm ### timezone e.g
	 * 2013###11###28###10###40###13###PM###EST
	 * 
	 * @return
	 */
	public synchronized static String currentTime() {

		// get the current time of device
		GregorianCalendar cal = new GregorianCalendar(
				TimeZone.getTimeZone(Time.getCurrentTimezone()));

		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.HOUR runs 0 to 11, and 0 is shown as 12, so 00:15 gives 12 AM and 12:30 gives
		// 12 PM.
		int hour = cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		String am_pm = cal.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
		String timeZone = cal.getTimeZone().getID();

		// Fields are not zero-padded, so minute 5 is written "5", not "05".
		String currentTimeZone = String.valueOf(year) + "###"
				+ String.valueOf(month) + "###" + String.valueOf(day) + "###"
				+ String.valueOf(hour) + "###" + String.valueOf(min) + "###"
				+ String.valueOf(sec) + "###" + am_pm + "###" + timeZone;

		return currentTimeZone;
	}

	/**
	 * Parse the message using standard format. Standard format yyyy###month###
	 * day ### hr ### min ### sec ### am_pm ### timezone e.g telephone### user
	 * 2345 1###2###1### 2013###11###28###10###40###13###PM###EST
	 * 
	 * @param msg
	 * @return
	 */
	public synchronized static String formatMsg(String msg) {
		// The stamp must be the last space-separated token and must have at least seven "###"
		// fields; otherwise indexing timeData throws ArrayIndexOutOfBoundsException.
		String[] data = msg.split(" ");

		String msgTime = data[data.length - 1];
		String[] timeData = msgTime.split("###");

		String year = timeData[0];
		String month = timeData[1];
		String day = timeData[2];
		String hr = timeData[3];
		String min = timeData[4];
		String ampm = timeData[6];

		// Seconds and zone are dropped: "yyyy###3###7###4###9###15###PM###zone" becomes
		// "yyyy/3/7@4:9PM".
		String newMsgTime = year + "/" + month + "/" + day + "@" + hr + ":"
				+ min + ampm;

		// String.replace changes every occurrence of the stamp text in the message, not only the
		// last one.
		String newMsg = msg.replace(msgTime, newMsgTime);
		return newMsg;
	}
	
	
	
	/**
	 * Get the msg and replace with new time zone using standard format. Standard format yyyy###month###
	 * day ### hr ### min ### sec ### am_pm ### timezone e.g telephone### user
	 * 2345 1###2###1### 2013###11###28###10###40###13###PM###EST
	 * 
	 * @param msg
	 * @return
	 */
	public synchronized static String getMsgWithCurrentTimeZone(String msg) {
		
		// Builds the same stamp as currentTime, field for field, so formatMsg can read the result.
		GregorianCalendar localTimeCalander = new GregorianCalendar(
				TimeZone.getTimeZone(Time.getCurrentTimezone()));

		int newYear 	= localTimeCalander.get(Calendar.YEAR);
		int newMonth 	= localTimeCalander.get(Calendar.MONTH) + 1;
		int newDay 		= localTimeCalander.get(Calendar.DAY_OF_MONTH);
		int newHour 	= localTimeCalander.get(Calendar.HOUR) == 0 ? 12 : localTimeCalander.get(Calendar.HOUR);
		int newMin 		= localTimeCalander.get(Calendar.MINUTE);
		int newSec		= localTimeCalander.get(Calendar.SECOND);
		String newAmPm	= localTimeCalander.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
		String newTimeZone = localTimeCalander.getTimeZone().getID();

		String newTime = newYear + "###" + newMonth + "###" + newDay
				+ "###" + newHour + "###" + newMin	+ "###" + newSec + "###"
				+ newAmPm + "###" + newTimeZone;

		// Nothing in msg is replaced; the stamp is appended after one space so it becomes the last
		// token that formatMsg reads.
		return msg + " " + newTime;
	}
	
	/**
	 * Cancels all notifications whose ids were recorded
	 */
	public static void CancelNotification(Context ctx) {
		// Unlike the other helpers this method is not synchronized, and it leaves
		// notificationIDsList unchanged, so calling it again cancels the same ids again.
		NotificationManager nMgr = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < Globals.notificationIDsList.size(); i++) {
			nMgr.cancel(Globals.notificationIDsList.get(i));
		}
	}
}

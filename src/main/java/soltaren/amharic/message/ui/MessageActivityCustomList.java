package soltaren.amharic.message.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import soltaren.amharic.message.R;

/**
 * Renders one conversation row per string: incoming or outgoing, text message or wish.
 */
public class MessageActivityCustomList extends ArrayAdapter<String> {

	private Activity activity = null;
	private ArrayList<String> previousMsg = null;
	private String currentMobileNumber = null;

	public MessageActivityCustomList(Activity activity,
			ArrayList<String> previousMsg, String currentMobileNumber) {

		super(activity, R.layout.message_activity_single_row_msg2right,
				previousMsg);
		this.activity = activity;
		this.previousMsg = previousMsg;
		this.currentMobileNumber = currentMobileNumber;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// condition to check if msg comes from me or the phone
		View rowView = null;
		String msgStatus = "";
		String singleRowText = previousMsg.get(position);
		// Outgoing rows contain "<mine>" and end with a status word, e.g. "<mine> : hello 10:30
		// sent" gives status "sent" and text "<mine> : hello 10:30".
		if (singleRowText.indexOf("<mine>") != -1) {
			// outgoing msg: the last word is the sending status
			String[] msgData = singleRowText.split(" ");
			msgStatus = msgData[msgData.length - 1];
			singleRowText = singleRowText.substring(0,
					singleRowText.lastIndexOf(" " + msgStatus)).trim();
		}

		LayoutInflater inflater = activity.getLayoutInflater();

		// wish
		if (singleRowText.indexOf("<wished>") != -1
				&& singleRowText.indexOf("</wished>") != -1) { // for wish

			if (singleRowText.indexOf("<mine>") == -1) { // if msg is receieved
				rowView = inflater.inflate(
						R.layout.message_activity_single_row_wish2left, null,
						true);

			} else { // if msg came from me

				rowView = inflater.inflate(
						R.layout.message_activity_single_row_wish2right, null,
						true);
				// a msg that has not been sent yet shows an empty status
				TextView statusTextView = (TextView) rowView
						.findViewById(R.id.wishSendingStatus);

				// "init" means not sent yet and shows empty, "sent" shows "Sent", "u2d" shows
				// "Reached"; any other status keeps the layout's default text.
				if (msgStatus.equals("init")) {
					statusTextView.setText("");
				} else if (msgStatus.equals("sent")) { // means sent to user
					statusTextView.setText("Sent");
				} else if (msgStatus.equals("u2d")) { // means msg reached
														// others mobile device
					statusTextView.setText("Reached");
				}
			}
			ImageView imageView = (ImageView) rowView
					.findViewById(R.id.wishImageView);

			// for resource.getidentifier
			String wishName = singleRowText.substring(
					singleRowText.indexOf("<wished>") + 8,
					singleRowText.indexOf("</wished>")).trim();
			String imagePath = "@drawable/" + wishName;
			int imageResourceId = activity.getResources().getIdentifier(
					imagePath, null, activity.getPackageName());
			imageView.setImageResource(imageResourceId);

			View.OnClickListener clickListioner = new ClickListioner(position,
					currentMobileNumber);
			imageView.setOnClickListener(clickListioner);

			TextView timeTextView = (TextView) rowView
					.findViewById(R.id.wishTimeTextView);

			// Everything after "</wished>" is the time, as WishActivity writes
			// "<wished>name</wished> time".
			String wishTime = singleRowText.substring(
					singleRowText.indexOf("</wished>") + 9,
					singleRowText.length()).trim();
			timeTextView.setText(wishTime);
		}

		else { // for normal msg

			if (singleRowText.indexOf("<mine>") == -1) {
				// if msg is received
				rowView = inflater.inflate(
						R.layout.message_activity_single_row_msg2left, null,
						true);

			} else { // if msg goes to others

				rowView = inflater.inflate(
						R.layout.message_activity_single_row_msg2right, null,
						true);
				// a msg that has not been sent yet shows an empty status
				// if its sent show "Sent"
				// if its reached show "Reached"
				TextView statusTextView = (TextView) rowView
						.findViewById(R.id.msgSendingStatus);

				if (msgStatus.equals("init")) {
					statusTextView.setText("");
				} else if (msgStatus.equals("sent")) { // means sent to user
					statusTextView.setText("Sent");
				} else if (msgStatus.equals("u2d")) { // means msg reached
														// others mobile device
					statusTextView.setText("Reached");
				}
			}

			// Continuing the example, "<mine> : hello 10:30" becomes "hello 10:30"; its last word,
			// "10:30", is the time and the rest is the text.
			singleRowText = singleRowText.replace("<mine> : ", "");

			String[] msgTextData = singleRowText.split(" ");
			String msgTime = msgTextData[msgTextData.length - 1];

			String msgText = singleRowText.substring(0,
					singleRowText.lastIndexOf(msgTime));
			Button buttonView = (Button) rowView.findViewById(R.id.singleMsg);

			buttonView.setText(msgText);

			View.OnClickListener clickListioner = new ClickListioner(position,
					currentMobileNumber);
			buttonView.setOnClickListener(clickListioner);

			TextView timeTextView = (TextView) rowView
					.findViewById(R.id.msgTimeTextView);
			timeTextView.setText(msgTime);
		}

		return rowView;
	}

}

/*
 * Adapter that turns each inbox number into a row showing the contact's name above the number.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import soltaren.amharic.message.R;
import soltaren.amharic.message.database.ContactHelper;

public class InboxActivityCustomList extends ArrayAdapter<String> {
	Activity activity = null;
	int resourceID = -1;
	ArrayList<String> inboxDataList = null;

	public InboxActivityCustomList(Activity activity, int resourceID,
			ArrayList<String> inboxDataList) {
		super(activity, resourceID, inboxDataList);
		this.activity = activity;
		this.resourceID = resourceID;
		// This is the same list given to the superclass, so getCount and position lookups stay
		// aligned.
		this.inboxDataList = inboxDataList;
	}

	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A new row is inflated from resourceID on every call; the view passed in is not reused.
		View singleRowView = inflater.inflate(resourceID, null, true);

		String contactNumber = inboxDataList.get(position);
		// Numbers without a matching contact are shown as "Unknown Contact".
		String contactName = ContactHelper.getNameFromMobile(contactNumber);
		
		if (contactName == null) {
			contactName = "Unknown Contact";
		}

		TextView contactNameEditText = (TextView) singleRowView
				.findViewById(R.id.textViewInboxContactName);
		contactNameEditText.setText(contactName);

		TextView contactNumberEditText = (TextView) singleRowView
				.findViewById(R.id.textViewInboxContactNumber);
		contactNumberEditText.setText(contactNumber);

		return singleRowView;
	}
}

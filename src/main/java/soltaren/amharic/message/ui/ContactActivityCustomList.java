/*
 * Adapter that turns encoded contact strings into list rows and inflates a fresh row for every
 * position. Each string is split on "@@" into name, number and status. A "synced" status swaps in
 * the synced profile picture and shows "Amharic Message", which is the text ContactActivity's
 * click handler matches on to open a chat.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import soltaren.amharic.message.R;

public class ContactActivityCustomList extends ArrayAdapter<String>
{
	Activity activity = null;
	int resourceID = -1;
	ArrayList<String> appUserContactList=null;
	
	public ContactActivityCustomList(Activity activity , int resource , ArrayList<String> appUserContactList) 
	{
		super(activity, resource, appUserContactList);
		this.activity = activity;
		this.resourceID = resource;
		this.appUserContactList = appUserContactList;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		// No convertView reuse: a new row is inflated on every call, whatever view is passed in.
		View singleRowView = layoutInflater.inflate(resourceID,null, true);
		
		// Expects at least three "@@"-separated parts, as in "A@@123@@synced"; with fewer parts,
		// data[1] or data[2] throws.
		String[] data = appUserContactList.get(position).toString().split("@@");
        String contactName=data[0];
        String contactNumber=data[1];
        String contactStatus=data[2];
		
			
		TextView contactNameEditText = (TextView) singleRowView.findViewById(R.id.contactName);
		contactNameEditText.setText(contactName);
		
		TextView contactNumberEditText = (TextView) singleRowView.findViewById(R.id.contactNumber);
		contactNumberEditText.setText(contactNumber);
		
		TextView contactStatusEditText = (TextView) singleRowView.findViewById(R.id.contactStatus);
		
		if(contactStatus.equals("synced")){
			ImageView image = (ImageView)singleRowView.findViewById(R.id.imageViewContactProfilePic);
			image.setImageResource(R.drawable.contact_pic_synced);
			
			contactStatus="Amharic Message";
		}
		else if(contactStatus.equals("checked")){
			// Statuses other than "synced" and "checked" are shown exactly as stored.
			contactStatus=" Invite to Amharic Message";
		}
		

		contactStatusEditText.setText(contactStatus);
		
		
		return singleRowView;
	}
}

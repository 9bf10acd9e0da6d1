/*
 * Lists the phone's contacts with their messaging status, opens a chat for synced ones and offers
 * an SMS invitation for the rest. loadContactsToActivity reads encoded rows from ContactHelper and
 * shows them through ContactActivityCustomList, and the click handler reads the number and status
 * back out of the row's TextViews. syncContactsAction builds an SQL IN query from the "notsynced"
 * numbers and hands it to AsyncCallWS. That task sends the query to ContactsService in the
 * background, marks every returned number "synced" and, if any came back, starts ContactActivity
 * again so the list is rebuilt.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import soltaren.amharic.message.R;
import soltaren.amharic.message.database.ContactHelper;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.utils.Utils;
import soltaren.amharic.message.webservice.ContactsService;

//Contact Synchronization Activity
//this class is responsible for :
//Checking which contacts are available in your phones that are available in our amharic messaging service.
//For all contacts having status as "synced" , you can directly send amharic message 
//For all other contacts , you can invite them to amharic messaging service
//you can sync your contact again to get any information about newly registered users etc

public class ContactActivity extends Activity {
	
	ProgressDialog progressDialog = null;
	String query = null;
	/**
	 * Written by AsyncCallWS on its worker thread and read in onPostExecute; once true it stays
	 * true for the life of this activity.
	 */
	boolean isContactAvailable = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);
		
		Utils.actionBarColor(this);			
		
		loadContactsToActivity();
		
	}
	
	//override backbutton of Android device
	@Override
	public void onBackPressed() {
		// Finishing first and then starting InboxActivity replaces this screen with the inbox
		// instead of returning to whatever was below it.
		finish();
		Intent intent = new Intent(getBaseContext(), InboxActivity.class);
		startActivity(intent);
	}

	//inflate menu 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	public void loadContactsToActivity(){
				
		ListView listView = (ListView) findViewById(R.id.contactList);
	    
		
		
		//display only appuser contacts
		
		ArrayList<String> appUserContactList = ContactHelper.getAppContactsCompleteObject();
		
		
		// Each string is one encoded row that the adapter splits on "@@" into name, number and
		// status.
		ArrayAdapter<String> adapter = new ContactActivityCustomList( this,R.layout.contact_activity_single_row, appUserContactList);
		
		    // Assign adapter to ListView
		listView.setAdapter(adapter);
		
		// ListView Item Click Listner
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {

			        // The row is read by child position, so this depends on the row layout keeping
			        // the number at child 2 and the status label at child 3.
			        RelativeLayout relativeLayout = (RelativeLayout)view;
			        
			        //get mobile Number
			        TextView textViewMobileNumber = (TextView)relativeLayout.getChildAt(2);
			        final String mobileNumber = textViewMobileNumber.getText().toString().trim();
			        
			        //get status
			        TextView textViewStatus = (TextView)relativeLayout.getChildAt(3);
			        
			        // "Amharic Message" is the label the adapter shows for status "synced", so a
			        // match means the contact already uses the service and a chat is opened with
			        // the number passed as the "mobilenumber" extra.
			        if(textViewStatus.getText().toString().equals("Amharic Message" )){
			        	Intent intent = new Intent(getBaseContext(), MessageActivity.class);
						intent.putExtra("mobilenumber", mobileNumber);
						startActivity(intent);
			        }
			        
			        //send sms
			        else{
			        	try{
			        	AlertDialog.Builder altBx = new AlertDialog.Builder(ContactActivity.this);
			    		altBx.setTitle("Invitation via SMS");
			    		altBx.setMessage("Are you sure that you want to sent sms to mobile ? Network charges may apply.");
			    		altBx.setPositiveButton("Ok (\u12a0\u122d\u1309)", new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    				try{
			    				SmsManager smsManager = SmsManager.getDefault();
			    				// Sends Globals.contactSmsMessage as a single text with no sent or
			    				// delivery callbacks; any exception here is reported only through
			    				// the failure toast.
			    				smsManager.sendTextMessage(mobileNumber, null, Globals.contactSmsMessage, null, null);
			    				Toast.makeText(ContactActivity.this, "Invitation Sent", Toast.LENGTH_SHORT).show();}
			    				catch(Exception e1){
			    					Toast.makeText(ContactActivity.this, "Unable to send Invitation via sms", Toast.LENGTH_SHORT).show();
			    				}
			    			}
			    		});
			    		
			    		altBx.setNeutralButton("Cancel (\u12a0\u124b\u122d\u1321)", new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog, int which) {
			    				
			    			}
			    		});
			    		
			    	
			    		altBx.show();
			        	}
			        	catch(Exception e){
			        		e.printStackTrace();
			        	}
			        }
			        
			       
			    
			   }
	    };
	    
	     
	    // Add ListView Item Click Listener
	    listView.setOnItemClickListener(onItemClickListener);
		
	}
	
	
	public void syncContactsAction(View view){
		
		// The shared flag blocks a new sync while one is marked active; it is read but never
		// changed in this class.
		if(!Globals.isSyncContactThreadActive){
			
			progressDialog = ProgressDialog.show(ContactActivity.this, "", "Syncing Contacts (\u1232\u1295\u12aa\u1295\u130d \u12ab\u1295\u1273\u12ad\u1275) ...", true);
			
			ArrayList<String> notSyncedContactsList = ContactHelper.getAppContactsWithStatus("notsynced");
			
			//send this list to the server and get the contacts which are from server
			String query = "SELECT distinct msg_from FROM `message` WHERE msg_from in ( ";
			String mobileNumber = null;
			// Joins the numbers as quoted SQL literals separated by " , ", so numbers 123 and 456
			// give "... in ( '123' , '456')".
			for (int i = 0; i < notSyncedContactsList.size(); i++) {
				//escape single quotes so the number stays inside its SQL literal
				mobileNumber = notSyncedContactsList.get(i).replace("'", "''");
				if (i == notSyncedContactsList.size() - 1)
					query = query + "'" + mobileNumber + "'";
				else
					query = query + "'" + mobileNumber + "' , ";
			}
			
			query = query + ")";
			
			//Make WebService request
			AsyncCallWS task = new AsyncCallWS();
			task.query1=query;
			task.execute();
			
			
		}
		//Thread is already in progress
		else{
			Toast.makeText(this, "Thread is already in progress", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	//Async Task call
		private class AsyncCallWS extends
				AsyncTask<String, Void, Void> {

			String query1 = null;
			
			@Override
			protected Void doInBackground(String... params) {
				
				String appUser=ContactsService.process(query1);
				// The reply is a colon-separated list of numbers, so "123:456" marks both contacts
				// synced; an empty reply leaves every status and the flag unchanged.
				if(appUser.length()>0){

					String[] user = appUser.split(":");
					for(int i=0;i<user.length;i++){
						ContactHelper.updateContactSyncStatus(user[i] , "synced");
					}
					isContactAvailable=true;
				
				}
				
			
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				
				// Closes the dialog opened in syncContactsAction on the UI thread, whatever the
				// reply was.
				progressDialog.dismiss();
				
				if(isContactAvailable){
					// Restarting the activity rereads ContactHelper, so the newly synced rows show
					// their new label and picture.
					Intent ii = new Intent(ContactActivity.this, ContactActivity.class);
					startActivity(ii);
				}
				
				
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onProgressUpdate(Void... values) {
			}

		}

}

/*
 * Shows a copy/delete options dialog when a message view is tapped, then carries out the chosen
 * action. The dialog is built on Globals.messageActivity. Option 0 copies the tapped Button's text
 * to the clipboard. Option 1 deletes one message from the database and from
 * Globals.previousMsgListOfCurrentMobileNum, and option 2 deletes the whole chat for
 * Globals.currentMobileNumber and clears that list. Each delete then refreshes
 * Globals.msgActivityListAdapter.
 */
package soltaren.amharic.message.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import soltaren.amharic.message.R;
import soltaren.amharic.message.database.Message;
import soltaren.amharic.message.database.MessageHelper;
import soltaren.amharic.message.utils.Globals;

//Listioner for click events
//this class is responsible for :
//			1) Displaying options (copy , del etc ..)
//			2) Performing copy opereation to clipboard
//			3) Performing delete operation of message
//			4) Performing delete operation of whole chat
class ClickListioner implements View.OnClickListener
{
	/**
	 * Position of the tapped message, used as an index both into the database list for the current
	 * number and into the shared on-screen list, so the two lists must be in the same order.
	 */
	int recordId=-1;
	String currentMobileNumber = null;
	
	ClickListioner(int recordId , String currentMobileNumber) 
	{
		this.recordId = recordId;
		this.currentMobileNumber=currentMobileNumber;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	
	@Override
	public void onClick(final View view) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(Globals.messageActivity);

		builder.setTitle(R.string.select_option).setItems(R.array.options, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int optionId) 
			{

				// optionId is the position in R.array.options, so the order of that array decides
				// which branch runs.
				if(optionId==0)
				{
					// Only Button views carry the text to copy; for any other view, choosing copy
					// does nothing.
					if(view instanceof Button)
					{
						
						
						Button button = (Button)view;
						String textualData = button.getText().toString();
						ClipboardManager clipboardManager =(ClipboardManager)Globals.messageActivity.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboardManager.setText(textualData);
						
						Toast.makeText(Globals.messageActivity, "Copied to Clipboard", Toast.LENGTH_SHORT).show();
					}
				
				}
				//Delete Msg Operation
				else if(optionId==1)
				{
					
				
					ArrayList<Message> allMsgObjects = MessageHelper.getAllMsgsObjectsByMobileNumber(Globals.currentMobileNumber);
					// The database id is found by position: recordId 3 takes the fourth stored
					// message for this number, and an out-of-range position throws here before
					// anything is deleted.
					Message message = allMsgObjects.get(recordId);
					int messageId = message.id;
					MessageHelper.deleteMessage(messageId);
					Globals.previousMsgListOfCurrentMobileNum.remove(recordId);
					Globals.msgActivityListAdapter.notifyDataSetChanged();
				}

				
				//Delete Conversation Operation
				else if(optionId==2){
				boolean isMsgDeleted = MessageHelper.deleteChat(Globals.currentMobileNumber);
				// The on-screen list is cleared only when the database delete reports success, so
				// a failed delete leaves the list as it was.
				if(isMsgDeleted){
				Globals.previousMsgListOfCurrentMobileNum.clear();
				Globals.msgActivityListAdapter.notifyDataSetChanged();
				}
				}
				
				
			}
		});
		builder.show();
	}




}

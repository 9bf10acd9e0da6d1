/*
 * Advances the displayed status of one sent message after a delivery confirmation. Work is posted
 * to a Globals Handler. It finds the message's position by matching id and text among the database
 * records for the current number. It then replaces the trailing status word of the displayed
 * string and refreshes the adapter. The database order must match the index order of
 * Globals.previousMsgListOfCurrentMobileNum, since the found index is used on that list.
 * Exceptions are only printed.
 */
package soltaren.amharic.message.thread;

import java.util.ArrayList;

import soltaren.amharic.message.database.Message;
import soltaren.amharic.message.database.MessageHelper;
import soltaren.amharic.message.utils.Globals;

public class UpdateStatusReached2Activity_SenderThread extends Thread {
	public String msg = null;
	public int msgId = -1;
	/**
	 * Stays -1 unless a match is found; it is a field so the posted runnable can assign it.
	 */
	int listIndex = -1;

	@Override
	public void run() {
		Globals.updateStatusReached2ActivityHandler_SenderThread
				.post(new Runnable() {
					@Override
					public void run() {
						try {
							ArrayList<Message> allMsg = MessageHelper
									.getAllMsgsObjectsByMobileNumber(Globals.currentMobileNumber);
							for (int i = 0; i < allMsg.size(); i++) {
								Message msgObj = allMsg.get(i);
								// Both the id and the text must match; the first match wins.
								if (msgObj.id == msgId
										&& msgObj.msg.contains(msg)) {
									listIndex = i;
									break;
								}
							}
							allMsg.clear();
							if (listIndex != -1) {
								String msg = Globals.previousMsgListOfCurrentMobileNum
										.get(listIndex);
								String[] msgData = msg.split(" ");
								String msgStatus = msgData[msgData.length - 1];
								// only the trailing status word is replaced
								int statusIndex = msg.lastIndexOf(msgStatus);

								// The two checks both test the original word, so each run advances
								// only one step. For example, "hi 10:30 sent" becomes "hi 10:30
								// u2d", and any other word is left as it is.
								if (msgStatus.equals("init")) {
									msg = msg.substring(0, statusIndex) + "sent"
											+ msg.substring(statusIndex + msgStatus.length());
								}
								if (msgStatus.equals("sent")) {
									msg = msg.substring(0, statusIndex) + "u2d"
											+ msg.substring(statusIndex + msgStatus.length());
								}

								Globals.previousMsgListOfCurrentMobileNum.set(
										listIndex, msg);
								Globals.msgActivityListAdapter
										.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}

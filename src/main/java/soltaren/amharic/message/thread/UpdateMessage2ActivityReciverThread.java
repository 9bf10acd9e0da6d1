/*
 * Posts a runnable to a Handler held in Globals, and that runnable appends the formatted message
 * to the open conversation's list and refreshes the adapter. The list change runs on the Handler's
 * thread, not on this one. `msg` must be set before start.
 */
package soltaren.amharic.message.thread;

import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.utils.Utils;

public class UpdateMessage2ActivityReciverThread extends Thread {
	public String msg = null;

	@Override
	public void run() {
		Globals.updateMsg2ActivityHandler_ReciverThread.post(new Runnable() {
			@Override
			public void run() {
				Globals.previousMsgListOfCurrentMobileNum.add(Utils
						.formatMsg(msg));
				Globals.msgActivityListAdapter.notifyDataSetChanged();
			}
		});
	}

}

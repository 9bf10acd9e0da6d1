/*
 * Polls a raw TCP server for delivery confirmations of messages that the local store marks "sent".
 * Each pass opens a socket and writes one `<isreached>` line with the device id and the pending
 * ids. It then reads one reply line and marks every id in the reply's `<ids>` section as "u2d".
 * When a confirmed message belongs to the open conversation, a helper thread is started to update
 * the screen. On any uncaught exception the loop ends, the Globals flag is cleared, and a fresh
 * instance is started after the exception sleep, so polling always continues on a new thread.
 */
package soltaren.amharic.message.thread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;

import soltaren.amharic.message.database.Message;
import soltaren.amharic.message.database.MessageHelper;
import soltaren.amharic.message.utils.Globals;

public class GetDeliveredMsgResponse extends Thread {
	@Override
	public void run() {
		boolean loopChk = true;
		while (loopChk) {
			try {
				Globals.isDeliveredMsgResponse = true;
				Socket serverSocket = null;
				boolean isServerActive = true;
				try {
					serverSocket = new Socket(Globals.serverAddress,
							Globals.serverPort);
				} catch (ConnectException e) {
					// A refused connection only skips this pass after sleeping; the loop keeps
					// running on the same thread, unlike other failures, which end up in the outer
					// catch.
					isServerActive = false;
					Thread.sleep(Globals.exceptionSleepTime);
				}
				if (isServerActive) {
					ArrayList<Message> msgList = MessageHelper
							.getAllMsgWithStatus("sent");
					if (msgList.size() > 0) {
						int i;
						// Example: device id D with pending ids 4 and 7 gives
						// "<isreached>D:4:7</isreached>"; a colon is added only between ids, never
						// after the last one.
						String isMsgDelivered = "<isreached>"
								+ Globals.deviceUniqueId + ":";
						for (i = 0; i < msgList.size(); i++) {
							isMsgDelivered = isMsgDelivered
									+ msgList.get(i).id;
							if (i != msgList.size() - 1) {
								isMsgDelivered = isMsgDelivered + ":";
							}
						}
						isMsgDelivered = isMsgDelivered + "</isreached>";
						PrintStream serverPrintStream = new PrintStream(
								serverSocket.getOutputStream(), true);
						serverPrintStream.println(isMsgDelivered);
						BufferedReader serverReader = new BufferedReader(
								new InputStreamReader(serverSocket
										.getInputStream()));
						String serverNotificationMsg = serverReader
								.readLine();
						// The +5 skips the five characters of "<ids>", so a reply "<ids>4:7</ids>"
						// yields "4:7".
						String ids = serverNotificationMsg.substring(
								serverNotificationMsg.indexOf("<ids>") + 5,
								serverNotificationMsg.indexOf("</ids>"));
						// An empty list means nothing was confirmed; splitting "" would give one
						// empty string that parseInt rejects.
						if (!ids.trim().equals("")) {
							String[] allIds = ids.trim().split(":");
							for (i = 0; i < allIds.length; i++) {
								int msgId = Integer.parseInt(allIds[i]);
								// The status is written first, so the record is already "u2d" when
								// it is read back for the screen update.
								MessageHelper.updateMessageStatus(msgId,
										"u2d");
								Message message = MessageHelper
										.getMessageObjFromID(msgId + "");
								UpdateStatus2Activity(message.mobile,
										message.msg, msgId);
							}
						}
					}
					msgList.clear();
					// The socket is closed on every pass, whether or not anything was sent, and
					// the next pass reconnects.
					serverSocket.close();
					Thread.sleep(Globals.normalSleepTime);
				}
			} catch (Exception e) {
				loopChk = false;
				Globals.isDeliveredMsgResponse = false;
				try {
					Thread.sleep(Globals.exceptionSleepTime);
				} catch (InterruptedException e1) {
				}
				GetDeliveredMsgResponse deliveryResponseThread = new GetDeliveredMsgResponse();
				deliveryResponseThread.start();
			}
		}
	}

	/**
	 * Starts the screen-update thread only when the open conversation's number equals the
	 * message's mobile; otherwise the database change alone records the delivery.
	 */
	public void UpdateStatus2Activity(String mobile, String msg, int msgId) {
		if (Globals.currentMobileNumber != null
				&& Globals.currentMobileNumber.equals(mobile)) {
			UpdateStatusReached2Activity_SenderThread updateStatus2Activity = new UpdateStatusReached2Activity_SenderThread();
			updateStatus2Activity.msg = msg;
			updateStatus2Activity.msgId = msgId;
			updateStatus2Activity.start();
		}
	}

}

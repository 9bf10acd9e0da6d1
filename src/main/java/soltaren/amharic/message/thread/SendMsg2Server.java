/*
 * Sends locally queued messages with status "init" to a web service one at a time, encoding the
 * text with Parser. When a reply contains "sent:", the returned status is stored for the returned
 * id and the open conversation is updated. The thread sleeps only when the queue is empty.
 * Messages whose reply is a failure keep status "init" and are retried on the very next pass. Any
 * exception ends this thread and starts a replacement after the exception sleep.
 */
package soltaren.amharic.message.thread;

import java.util.ArrayList;

import soltaren.amharic.message.database.Message;
import soltaren.amharic.message.database.MessageHelper;
import soltaren.amharic.message.parser.Parser;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.webservice.SendMessageService;

public class SendMsg2Server extends Thread {
	@Override
	public void run() {
		boolean loopChk = true;
		while (loopChk) {
			try {
				Globals.isMsgSenderThreadActive = true;
				ArrayList<Message> msgList = MessageHelper
						.getAllMsgWithStatus("init");
				if (msgList.size() > 0) {
					for (int i = 0; i < msgList.size(); i++) {
						Message singleMessageFromList = msgList.get(i);
						// Example: mobile 0911, device D and id 5 give
						// "<to>0911</to><from>D</from><msg>…</msg><id>5</id>".
						String message = "<to>"
								+ singleMessageFromList.mobile + "</to><from>"
								+ Globals.deviceUniqueId + "</from><msg>"
								+ Parser.parseAmharicText2Code(singleMessageFromList.msg)
								+ "</msg><id>" + singleMessageFromList.id + "</id>";
						String serviceResponse = SendMessageService
								.process(message);
						if (!serviceResponse.equals(Globals.failed)) {
							if (serviceResponse.trim()
									.indexOf("sent:") != -1) {
								// A reply "sent:5" gives status "sent" and id 5; the id updated is
								// the one from the reply, not the one read from the local record.
								String[] data = serviceResponse.split(":");
								String status = data[0];
								int msgId = Integer.parseInt(data[1]);
								MessageHelper.updateMessageStatus(msgId,
										status);
								UpdateStatus2Activity(
										singleMessageFromList.mobile,
										singleMessageFromList.msg, msgId);
							}
						}
					}
				} else {
					// There is no sleep after a non-empty pass, so newly queued messages are
					// picked up immediately.
					Thread.sleep(Globals.normalSleepTime);
				}
			} catch (Exception e) {
				loopChk = false;
				Globals.isMsgSenderThreadActive = false;
				try {
					Thread.sleep(Globals.exceptionSleepTime);
				} catch (InterruptedException e1) {
				}
				Thread msgSenderThread = new SendMsg2Server();
				msgSenderThread.start();
			}
		}
	}

	/**
	 * Notifies the screen only when the open conversation's number equals the recipient's mobile.
	 */
	public void UpdateStatus2Activity(String mobile, String msg, int msgId) {
		if (Globals.currentMobileNumber != null
				&& Globals.currentMobileNumber.equals(mobile)) {
			UpdateStatusSent2Activity_SenderThread updateStatus2Activity = new UpdateStatusSent2Activity_SenderThread();
			updateStatus2Activity.msg = msg;
			updateStatus2Activity.msgId = msgId;
			updateStatus2Activity.start();
		}
	}
}

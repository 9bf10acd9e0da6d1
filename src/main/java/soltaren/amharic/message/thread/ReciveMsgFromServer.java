/*
 * Polls a web service for messages waiting for this device and stores each one locally with status
 * "s2c". Each new message is pushed to the open conversation, and a system notification is shown
 * when the "all" notification setting is "on". The request and the response are tag-wrapped
 * strings parsed with indexOf and substring. `context` must be set before start because
 * notifications need it, and it is copied into the replacement thread that is started after any
 * exception.
 */
package soltaren.amharic.message.thread;

import android.content.Context;

import java.util.ArrayList;

import soltaren.amharic.message.database.Message;
import soltaren.amharic.message.database.MessageHelper;
import soltaren.amharic.message.database.Notification;
import soltaren.amharic.message.database.NotificationHelper;
import soltaren.amharic.message.notification.Notify;
import soltaren.amharic.message.parser.Parser;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.utils.Utils;
import soltaren.amharic.message.webservice.RecieveMessageService;

public class ReciveMsgFromServer extends Thread {

	/**
	 * Used only for displaying notifications; it is passed on to the replacement thread on
	 * failure.
	 */
	public Context context = null;

	@Override
	public void run() {
		boolean loopChk = true;
		while (loopChk) {
			try {
				Globals.isMsgReciverThreadActive = true;
				String arguments = "<mypendingmsg>"
						+ Globals.deviceUniqueId + "</mypendingmsg>";
				String serviceResponse = RecieveMessageService
						.process(arguments);
				// The sleep sits inside this branch, so an "error" reply makes the loop poll again
				// at once without waiting.
				if (!serviceResponse.trim().equals("error")) {
					if (serviceResponse.indexOf("<yourpendingmsg>") != -1
							&& serviceResponse.indexOf("</yourpendingmsg>") != -1) {
						if (serviceResponse.indexOf("<clientmobile>") != -1
								&& serviceResponse.indexOf("</clientmobile>") != -1) {
							if (serviceResponse.indexOf("<msg>") != -1
									&& serviceResponse.indexOf("</msg>") != -1) {
								// The +10 skips the ten characters of "<messages>".
								String messagesFromServer = serviceResponse
										.substring(serviceResponse.indexOf("<messages>")+ 10,
												serviceResponse.indexOf("</messages>"));
								ArrayList<String> allMsgList = new ArrayList<String>();
								// Splitting on "><" separates adjacent elements:
								// "<msg>a</msg><msg>b</msg>" gives "<msg>a</msg" and
								// "msg>b</msg>". Each piece still contains "msg>" and "</msg", so
								// the next step extracts "a" and "b".
								String[] allMsgArray = messagesFromServer.split("><");
								for (int i = 0; i < allMsgArray.length; i++) {
									String oneMsg = allMsgArray[i].substring(
											allMsgArray[i].indexOf("msg>")+ 4,
											allMsgArray[i].indexOf("</msg"));
									allMsgList.add(oneMsg);
								}
								ArrayList<String> serverMsgIDs = new ArrayList<String>();
								for (int i = 0; i < allMsgList.size(); i++) {
									String oneMsg = allMsgList.get(i);
									// Each entry has the form mobile:encodedText:id. The encoded
									// text must hold no colon, or the fields would shift.
									String[] oneMsgInfo = oneMsg.split(":");

									Message message = new Message();
									message.mobile = oneMsgInfo[0];
									message.msg = Utils
											.getMsgWithCurrentTimeZone(Parser.parseAmharicCode2Text(oneMsgInfo[1]));
									message.status = "s2c";
									serverMsgIDs.add(oneMsgInfo[2]);
									MessageHelper.insertToMessage(message);
									UpdateMessage2Activity(message.mobile,
											message.msg);

									Notification notification = NotificationHelper
											.checkNotification("all");

									if (notification != null
											&& notification.status.equals("on")) {

										Notify notify = new Notify();

										// The text is shortened only after it has been stored and
										// pushed to the screen, so only the notification sees the
										// shorter form.
										if (message.msg.indexOf("<wished>") != -1
												&& message.msg
														.indexOf("</wished>") != -1) {
											message.msg = "Wished to you";
										} else {
											String msgWithTime = message.msg;
											String[] myMsg = message.msg
													.split(" ");
											// Drops the last space-separated token. Example:
											// "hello 10:30" has last token "10:30" at index 6,
											// which leaves "hello ".
											String msgWithOutTime = msgWithTime
													.substring(0, msgWithTime.lastIndexOf(
															myMsg[myMsg.length - 1]));
											message.msg = msgWithOutTime;
										}

										notify.displayNotification(message,
												context);
										// Records the current Globals.notificationID value after
										// the notification has been displayed.
										Globals.notificationIDsList
												.add(Globals.notificationID);
									}
								}
							}
						}
					}
					Thread.sleep(Globals.normalSleepTime);
				}
			} catch (Exception e) {
				loopChk = false;
				Globals.isMsgReciverThreadActive = false;
				try {
					Thread.sleep(Globals.exceptionSleepTime);
				} catch (InterruptedException e1) {
				}
				ReciveMsgFromServer msgReciverThread = new ReciveMsgFromServer();
				msgReciverThread.context = context;
				msgReciverThread.start();
			}
		}
	}

	/**
	 * Starts the screen thread only when the open conversation's number equals the sender's
	 * mobile.
	 */
	public void UpdateMessage2Activity(String mobile, String msg) {
		if (Globals.currentMobileNumber != null
				&& Globals.currentMobileNumber.equals(mobile)) {
			UpdateMessage2ActivityReciverThread updateMessage2Activity = new UpdateMessage2ActivityReciverThread();
			updateMessage2Activity.msg = msg;
			updateMessage2Activity.start();
		}
	}
}

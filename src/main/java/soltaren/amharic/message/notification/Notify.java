/*
 * Posts a system notification for a message, titled with the sender's number, showing the message
 * text and playing the default notification sound. Tapping it opens the message screen for that
 * number and removes the notification.
 */
package soltaren.amharic.message.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import soltaren.amharic.message.R;
import soltaren.amharic.message.database.Message;
import soltaren.amharic.message.ui.MessageActivity;
import soltaren.amharic.message.utils.Globals;

public class Notify {

	public void displayNotification(Message message, Context ctx) {

		// Raising both shared counters on each call gives every message its own notification
		// instead of replacing the last one. It also gives each message its own pending intent, so
		// an earlier intent carrying a different number is not reused.
		Globals.notificationID++;
		Globals.requestCode++;

		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Intent newIntent = new Intent(ctx, MessageActivity.class);
		newIntent.putExtra("mobilenumber", message.mobile);
		PendingIntent pIntent = PendingIntent.getActivity(ctx,
				Globals.requestCode, newIntent, 0);
		Notification mNotification = new Notification.Builder(ctx)
				.setContentTitle(message.mobile)
				.setContentText(message.msg)
				.setSmallIcon(R.drawable.app_icon)
				.setContentIntent(pIntent)
				.setSound(defaultSoundUri)
				.setTicker(message.mobile + " : " + message.msg)

				.build();
		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(Globals.notificationID, mNotification);

	}
}

/*
 * Settings screen. It flips the "all" notification record between "on" and "off" and opens the
 * tell-a-friend, about and contact screens. It finishes itself before each navigation, and back
 * returns to InboxActivity.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import soltaren.amharic.message.R;
import soltaren.amharic.message.database.Notification;
import soltaren.amharic.message.database.NotificationHelper;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.utils.Utils;

public class SettingActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		Utils.actionBarColor(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}

	public void onBackPressed() {
		finish();
		Intent intent = new Intent(getBaseContext(), InboxActivity.class);
		startActivity(intent);
	}

	/**
	 * Nothing changes when no "all" record exists or its status is neither "on" nor "off".
	 * Globals.isNotification is set before the database update and whatever its result; the toast
	 * appears only when updateStatus returns true.
	 */
	public void notificationAction(View v) {
		Notification notification = NotificationHelper
				.checkNotification("all");
		if (notification != null) {
			if (notification.status.equals("on"))// if on-> off
			{
				Globals.isNotification = false;
				boolean result = NotificationHelper.updateStatus("all", "off");
				if (result)
					Toast.makeText(this, "Notification Disabled",
							Toast.LENGTH_SHORT).show();
			} else if (notification.status.equals("off"))// if off->on
			{
				Globals.isNotification = true;
				boolean result = NotificationHelper.updateStatus("all", "on");
				if (result)
					Toast.makeText(this, "Notification Enabled",
							Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Like the about and contact actions, this finishes the settings screen first. Returning from
	 * the new screen therefore needs its own navigation back.
	 */
	public void Tell2FriendAction(View v) {
		finish();
		Intent intent = new Intent(getBaseContext(), Tell2FriendActivity.class);
		startActivity(intent);
	}

	public void aboutusAction(View v) {
		finish();
		Intent intent = new Intent(getBaseContext(), AboutUsActivity.class);
		startActivity(intent);
	}

	public void contactusAction(View v) {
		finish();
		Intent intent = new Intent(getBaseContext(), ContactUsActivity.class);
		startActivity(intent);
	}

}

/*
 * Shows the about screen with the app's action bar color and the about menu.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import soltaren.amharic.message.R;
import soltaren.amharic.message.utils.Utils;

public class AboutUsActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_activity);
		Utils.actionBarColor(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}

	/**
	 * Back closes this screen and starts a new SettingActivity, so back lands on settings
	 * whichever screen opened this one.
	 */
	public void onBackPressed() {
		finish();
		Intent intent = new Intent(getBaseContext(), SettingActivity.class);
		startActivity(intent);
	}
}

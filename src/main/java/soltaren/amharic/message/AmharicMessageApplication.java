/*
 * Runs once per process: points Parse at Globals.serverAddress on port 8080, path /parse/, over
 * plain HTTP, with the fixed application id amharicmessage.
 */
package soltaren.amharic.message;

import android.app.Application;

import com.parse.Parse;

import soltaren.amharic.message.utils.Globals;

/**
 * Initialises Parse against the app's server before any screen starts.
 */
public class AmharicMessageApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId("amharicmessage")
				.server("http://" + Globals.serverAddress + ":8080/parse/")
				.build());
	}
}

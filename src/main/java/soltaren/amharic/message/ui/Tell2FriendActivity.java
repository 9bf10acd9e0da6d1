/*
 * Emails an invitation to an address the user types. InviteFriend checks the input, hides the soft
 * keyboard, shows a progress dialog and starts Tell2Friend_ASTask. In the background the task gets
 * a sender account as "email:password" from EmailVerification.process(). It then sends
 * Globals.tell2FriendMessage as HTML through Gmail's SMTP over SSL on port 465. The outcome goes
 * through the shared isMailSend field to onPostExecute, which dismisses the dialog and shows a
 * toast.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import soltaren.amharic.message.R;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.utils.Utils;
import soltaren.amharic.message.webservice.EmailVerification;

public class Tell2FriendActivity extends Activity {

	/**
	 * These fields are shared with the inner task. friendEmail and edittextRecipient are set
	 * before the task starts; isMailSend is written in doInBackground and read in onPostExecute.
	 */
	String friendEmail = null;
	Session session = null;
	String subject = null;
	String msgContent = null;
	boolean isMailSend = false;
	ProgressDialog pdialog = null;
	EditText edittextRecipient = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tell_2_friend_activity);
		Utils.actionBarColor(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tell2_friend, menu);
		return true;
	}

	public void onBackPressed() {
		finish();
		Intent intent = new Intent(getBaseContext(), SettingActivity.class);
		startActivity(intent);
	}

	public void InviteFriend(View view) {
		edittextRecipient = (EditText) findViewById(R.id.editTextFriendEmail);
		friendEmail = edittextRecipient.getText()
				.toString();

		// An address of only spaces counts as empty. A non-empty value is passed on untrimmed to
		// InternetAddress.parse, which also accepts a comma-separated list of addresses.
		if (friendEmail.trim().equals("")) {
			Toast.makeText(this,
					"Please enter email address (ባኮት ኢሜሎን ይክተቱ)",
					Toast.LENGTH_SHORT).show();
		} else {
			hideSoftKeyboard();
			pdialog = ProgressDialog.show(Tell2FriendActivity.this, "",
					"Sending Inviatation ...", true);
			Tell2Friend_ASTask task = new Tell2Friend_ASTask();
			task.execute();
		}
	}

	/**
	 * With no focused view there is no window token to use, so nothing is hidden.
	 */
	public void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	/**
	 * The params and progress types are unused: execute() is called with no arguments and no
	 * progress is published.
	 */
	class Tell2Friend_ASTask extends AsyncTask<String, android.os.Process, String> {

		boolean isEmailPasswordGot = false;
		String serverVEmail = null;
		String serverVPassword = null;

		@Override
		protected String doInBackground(String... urls) {
			try {

				String str = EmailVerification.process(); // this will return
															// str as
															// email:passoword
				if (str.equals(Globals.failed)) {
					throw new Exception("ERROR : Connection Failed to server");
				}
				String[] data = str.split(":");
				if (data.length == 2) {
					serverVEmail = data[0];
					serverVPassword = data[1];
					isEmailPasswordGot = true;

				} else {
					throw new Exception("ERROR : ArrayLength!=2");
				}
			} catch (Exception e) {
				// The catch dismisses the dialog and posts the exception's message as a toast on
				// the UI thread, then returns null. onPostExecute still runs afterwards, dismisses
				// again and shows the generic error toast.
				try {
					isMailSend = false;
					pdialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Tell2FriendActivity.this, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception ee) {
					isMailSend = false;
				}

				return null;
			}
			try {
				// This guard is reached only after the parsing above succeeded.
				if (isEmailPasswordGot && serverVEmail != null
						&& serverVPassword != null) {
					// do the email code here
					subject = "Invitation From AmharicMessage";
					msgContent = Globals.tell2FriendMessage;
					Properties props = new Properties();
					// Port 465 with an SSL socket factory means the TLS connection is opened
					// before any SMTP traffic.
					props.put("mail.smtp.host", "smtp.gmail.com");
					props.put("mail.smtp.socketFactory.port", "465");
					props.put("mail.smtp.socketFactory.class",
							"javax.net.ssl.SSLSocketFactory");
					props.put("mail.smtp.auth", "true");
					props.put("mail.smtp.port", "465");

					// getInstance makes a new session, so each send uses the credentials just
					// fetched.
					session = Session.getInstance(props,
							new Authenticator() {
								// The credentials are read from the task's fields when the session
								// authenticates during Transport.send.
								protected PasswordAuthentication getPasswordAuthentication() {
									return new PasswordAuthentication(serverVEmail,
											serverVPassword);
								}
							});

					try {
						// Create a default MimeMessage object.
						Message message = new MimeMessage(session);

						// Set From: header field of the header.

						message.setFrom(new InternetAddress(serverVEmail));

						// Set To: header field of the header.
						message.setRecipients(Message.RecipientType.TO,
								InternetAddress.parse(friendEmail));

						// Set Subject: header field
						message.setSubject(subject);

						// Now set the actual message
						message.setContent(msgContent, "text/html; charset=utf-8");

						// Send message
						Transport.send(message);
						isMailSend = true;

					} catch (Exception e) {
						// Any failure to build or send the message only clears the flag;
						// onPostExecute reports it as a generic error.
						isMailSend = false;
					}

					// end of email
				} else {
					isMailSend = false;
					pdialog.dismiss();

				}
			} catch (Exception ee) {
				isMailSend = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String feed) {
			// onPostExecute runs on the UI thread, so it can touch the dialog, the edit text and
			// toasts directly.
			pdialog.dismiss();
			if (isMailSend) {
				// The address is cleared only on success, so after a failure the same address
				// stays in the box for a retry.
				edittextRecipient.setText("");
				Toast.makeText(getApplicationContext(),
						"Invitation Sent", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Error (ስሕተት) : Problem in sending (የመላክ ችግር አለ)",
						Toast.LENGTH_SHORT).show();

			}

		}
	}
}

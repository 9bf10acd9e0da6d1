/*
 * Checks at launch whether the device already has a stored verification ID. If it does, it starts
 * the app's sender, receiver and delivery-report threads, loads contacts, tags the Parse
 * installation and moves on to InboxActivity. If not, the user is verified in one of two ways: by
 * typing a mobile number that must match the SIM's line number, or by receiving a random code by
 * e-mail. SendVerificationCode starts RetreiveFeedTask, which fetches sender credentials, stores
 * the code in verificationCode and mails it; Verify later compares the typed code with that field.
 * Both successful paths save the ID through VerificationHelper and relaunch the app, so this
 * start-up check runs again and finds the ID.
 */
package soltaren.amharic.message.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseInstallation;

import java.security.SecureRandom;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import soltaren.amharic.message.R;
import soltaren.amharic.message.contact.ContactManager;
import soltaren.amharic.message.database.Database;
import soltaren.amharic.message.database.Verification;
import soltaren.amharic.message.database.VerificationHelper;
import soltaren.amharic.message.parser.Parser;
import soltaren.amharic.message.thread.GetDeliveredMsgResponse;
import soltaren.amharic.message.thread.ReciveMsgFromServer;
import soltaren.amharic.message.thread.SendMsg2Server;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.message.utils.Utils;
import soltaren.amharic.message.webservice.EmailVerification;

public class EmailVerificationActivity extends Activity {

	/**
	 * Address typed on the e-mail screen; the background task uses it as the recipient, and Verify
	 * saves it as the device ID.
	 */
	String userEmail = null;
	String subject = null;
	String msgContent = null;
	Session session = null;
	ProgressDialog pdialog = null;
	EditText recipient = null;
	/**
	 * Written by RetreiveFeedTask.doInBackground and read in onPostExecute to choose the success
	 * or error toast.
	 */
	boolean isMailSend = false;
	/**
	 * Latest code generated by RetreiveFeedTask; it stays null until a send attempt reaches code
	 * generation, so Verify rejects every entry before then.
	 */
	String verificationCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Utils.actionBarColor(this);
		try {

			// The first policy permits everything, so Database.init and the ID lookup below run on
			// the main thread without StrictMode penalties.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			Database.init(this);
			// A stored ID (a mobile number or e-mail from an earlier verification) means this
			// device is already verified; null leads to the verification branches further down.
			String deviceID = VerificationHelper.getDeviceId();

			if (deviceID != null) {
				deviceID = deviceID.trim();
				if (deviceID.length() > 0) {
					try {

						// From here on, StrictMode only logs disk and network use on this thread.
						StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
								.detectDiskReads().detectDiskWrites()
								.detectNetwork().penaltyLog().build());
						// initilising parser map
						if (Globals.parserMapForSendingMsg == null) {
							Parser.initAmharicParser(this);
						}

						// load device ID
						if (Globals.deviceUniqueId == null) {

							// The SIM line number is only a temporary value:
							// Globals.deviceUniqueId is overwritten with the stored ID before this
							// branch ends.
							TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							Globals.deviceUniqueId = tManager.getLine1Number();
						}

						if (Globals.userEmail == null) {
							// Globals.userEmail receives the stored ID whether it is a number or
							// an e-mail, and becomes the Parse installation's userId below.
							Globals.userEmail = VerificationHelper.getDeviceId();
						}

						// if msg sender is not running start sender
						if (!Globals.isMsgSenderThreadActive) {
							// Each worker starts only when its Globals flag reads false; this
							// class reads those flags but never sets them.
							Thread msgSenderThread = new SendMsg2Server();
							msgSenderThread.start();
						}

						// if msg reciver is not running start it
						if (!Globals.isMsgReciverThreadActive) {
							ReciveMsgFromServer msgReciverThread = new ReciveMsgFromServer();
							msgReciverThread.context = getApplicationContext();
							msgReciverThread.start();
						}

						// if delivery report reader is not running start it
						if (!Globals.isDeliveredMsgResponse) {
							new GetDeliveredMsgResponse().start();
						}

						// loading contacts to memory
						ContactManager.loadContacts(this);

						// Get current Installation from Parse
						ParseInstallation installation = ParseInstallation
								.getCurrentInstallation();
						installation.put("userId", Globals.userEmail);
						installation.saveInBackground();

						// load device ID
						Globals.deviceUniqueId = deviceID;
						
						Intent intent = new Intent(EmailVerificationActivity.this, InboxActivity.class);
					    startActivity(intent);
						// finish() removes this screen once the inbox has been started.
						finish();
					} catch (Exception e) {
						Toast.makeText(EmailVerificationActivity.this,
								"Error : " + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(EmailVerificationActivity.this,
							"Device ID <= 0", Toast.LENGTH_SHORT).show();
				}
			} else {

				TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Mobile-number verification is offered only when a SIM is ready; otherwise the
				// e-mail layout is shown directly.
				if (tManager.getSimState() == TelephonyManager.SIM_STATE_READY) {

					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("Enter Mobile Number (\u1235\u120d\u12ad \u1241\u1325\u122b\u127d\u1201 \u12a0\u1235\u1308\u1261)");

					final EditText input = new EditText(this);
					alert.setView(input);

					alert.setPositiveButton("Ok (\u12a0\u122d\u1309)",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String value = input.getText().toString();
									if (value.trim().equals("")) {
										Toast.makeText(
												EmailVerificationActivity.this,
												"Mobile Number cannot be empty",
												Toast.LENGTH_SHORT).show();
									} else {
										String SIMNum = tManager.getLine1Number();
										// The typed text must equal getLine1Number() character for
										// character, so the same number written in a different
										// format is rejected.
										if (value.equals(SIMNum)) {
											try {
												// Only after a match is the number normalised by
												// Utils.parseMobileNumber and stored as the device
												// ID.
												String devicePhone = Utils.parseMobileNumber(value);
												Verification verification = new Verification();
												verification.deviceid = devicePhone;
												VerificationHelper
														.insertToVerification(verification);
												// Relaunching the app's launch intent with
												// FLAG_ACTIVITY_CLEAR_TOP runs the start-up check
												// again, which now finds the stored ID.
												Intent i = getBaseContext()
																.getPackageManager()
																.getLaunchIntentForPackage(
																		getBaseContext()
																				.getPackageName());
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(i);

											} catch (Exception e) {
												Toast.makeText(
																EmailVerificationActivity.this,
																"ERROR : Device ID Updation Failed",
																Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(
															EmailVerificationActivity.this,
															"ERROR : SIM NUMBER IS "
																	+ SIMNum
																	+ ". Please enter this to proceed",
															Toast.LENGTH_LONG)
													.show();
											// A mismatch also relaunches the app, so the start-up
											// check runs again without a stored ID.
											Intent i = getBaseContext()
													.getPackageManager()
													.getLaunchIntentForPackage(
															getBaseContext()
																	.getPackageName());
											i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(i);
										}
									}
								}
							});

					alert.setNegativeButton("Cancel (\u12a0\u124b\u122d\u1321)",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// Cancelling the number prompt asks whether to switch to
									// e-mail verification; No only closes that question.
									new AlertDialog.Builder(
											EmailVerificationActivity.this)
											.setMessage(
													"You want to use e-mail verification (\u12a2\u121c\u120d\u12ce\u1295 \u1218\u1320\u1240\u121d \u12ed\u1348\u120d\u130b\u1209) ?")
											.setCancelable(false)
											.setPositiveButton(
													"Yes (\u12a5\u123a)",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The e-mail layout is inflated only here or in the
															// no-SIM branch, so recipient is non-null only after
															// one of them has run; SendVerificationCode reads
															// it.
															setContentView(R.layout.emailverification_activity);
															recipient = (EditText) findViewById(R.id.editText_email);
															recipient.requestFocus();

														}
													})
											.setNegativeButton(
													"No (\u12a0\u12ed)",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													}).show();

								}
							});

					alert.show();
				} else {
					setContentView(R.layout.emailverification_activity);
					recipient = (EditText) findViewById(R.id.editText_email);
					recipient.requestFocus();
				}
			}
		} catch (Exception e) {
			Toast.makeText(EmailVerificationActivity.this,
					"ERROR : " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.email_verification, menu);
		return true;
	}

	/**
	 * Empty override: Back never closes this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Rejects a blank address; otherwise it shows an indeterminate progress dialog and starts
	 * RetreiveFeedTask, which is responsible for dismissing it.
	 */
	public void SendVerificationCode(View v) {
		userEmail = recipient.getText().toString();

		if (userEmail.trim().equals("")) {
			Toast.makeText(
					EmailVerificationActivity.this,
					"Please enter email address (\u1263\u12ae\u1275 \u12a2\u121c\u120e\u1295 \u12ed\u12ad\u1270\u1271)",
					Toast.LENGTH_SHORT).show();
		} else {

			hideSoftKeyboard();
			pdialog = ProgressDialog
					.show(EmailVerificationActivity.this,
							"",
							"Sending Verification Code (\u121b\u1228\u130b\u1308\u132b \u1241\u1325\u122d \u12a5\u12e8\u1270\u120b\u12a8 \u1290\u12cd) ...",
							true);

			RetreiveFeedTask task = new RetreiveFeedTask();
			task.execute();
		}

	}

	public void hideSoftKeyboard() {
		// getCurrentFocus is null when no view has focus; closing the keyboard needs the focused
		// view's window token.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	// On Verify button click
	public void Verify(View view) {
		// Compares the trimmed entry with the code from the latest send; on a match the e-mail
		// address becomes the stored device ID and the app relaunches, just as in the
		// mobile-number path.
		EditText verificationCodeEditText = (EditText) findViewById(R.id.editText_verificationcode);
		String vCode = verificationCodeEditText.getText().toString();
		vCode = vCode.trim();
		if (vCode.equals("")) {
			Toast.makeText(
					getApplicationContext(),
					"Please enter verification code (\u1263\u12ae\u1275 \u121b\u1228\u130b\u1308\u132b  \u1241\u1325\u122e\u1275\u1295  \u12ed\u12ad\u1270\u1271)",
					Toast.LENGTH_SHORT).show();
		} else {
			if (vCode.equals(verificationCode)) {
				try {

					Verification verification = new Verification();
					// userEmail keeps the address captured when the code was requested, even
					// though onPostExecute clears the field after a successful send.
					verification.deviceid = userEmail;
					VerificationHelper.insertToVerification(verification);

					Intent i = getBaseContext()
							.getPackageManager()
							.getLaunchIntentForPackage(
									getBaseContext().getPackageName());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Exception : " + e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Invalid Verification Code Entered (\u12e8\u12a8\u1270\u1271\u1275 \u121b\u1228\u130b\u1308\u132b \u1241\u1325\u122e\u1275\u1295 \u1275\u12ad\u12ad\u120d \u12a0\u12ed\u12f0\u1208\u121d)",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Produces a code with exactly Globals.verificationCodeLength digits and no leading zero. For
	 * a length of 4, nextInt(1000 * 9) gives 0..8999, and adding 1000 yields 1000..9999. A length
	 * below 1 returns "0".
	 */
	private String GenerateRandomNumber() {
		int randomNumber = 0;
		int charLength = Globals.verificationCodeLength;
		if (charLength < 1) {
			randomNumber = 0;
		} else {
			SecureRandom r = new SecureRandom();
			randomNumber = r.nextInt((int) Math.pow(10, charLength - 1) * 9)
					+ ((int) Math.pow(10, charLength - 1));
		}

		return String.valueOf(randomNumber);
	}

	/**
	 * Fetches the sender account and sends the mail off the UI thread; its fields hold the
	 * credentials parsed from the server reply.
	 */
	class RetreiveFeedTask extends AsyncTask<String, android.os.Process, String> {
		boolean isEmailPasswordGot = false;
		String serverVEmail = null;
		String serverVPassword = null;

		protected String doInBackground(String... urls) {
			try {
				// The reply is either Globals.failed or "user:pw". For example, "user:pw" splits
				// into two parts and is accepted, "user:p:w" splits into three, and "user:" splits
				// into one because the trailing empty part is dropped; both of those are rejected.
				String response = EmailVerification.process();
				if (response.equals(Globals.failed)) {
					throw new Exception("ERROR : Connection Failed to server");
				} else {

					// split the parsed mail password from the response
					String[] responseData = response.split(":");

					// response should be an array of size 2
					// 1 - email address
					// 2 - password
					if (responseData.length == 2) {
						serverVEmail = responseData[0];
						serverVPassword = responseData[1];
						isEmailPasswordGot = true;
					} else {
						throw new Exception("ERROR : ArrayLength!=2");
					}
				}

			} catch (Exception e) {
				// On failure the dialog is dismissed, the exception message is toasted on the UI
				// thread and null is returned; onPostExecute still runs and adds the generic error
				// toast.
				try {
					isMailSend = false;
					pdialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(EmailVerificationActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
					return null;
				} catch (Exception e1) {
					isMailSend = false;
					return null;
				}
			}

			try {
				if ((isEmailPasswordGot)
						&& (serverVEmail != null && serverVPassword != null)) {

					// A new code is stored before sending, so each attempt replaces the previous
					// code, even if the send then fails, and Verify accepts only the latest.
					verificationCode = GenerateRandomNumber();
					subject = "Amharic Message - Verification Code";
					msgContent = "Hello!<br/><br/>";

					msgContent = msgContent
							+ "We just need to verify your email address, before you can start using your e-mail address on Amharic Message.<br/><br/>";
					msgContent = msgContent
							+ "Your Amharic Message Verification Code - "
							+ verificationCode + "<br/><br/>";
					msgContent = msgContent
							+ "Enter the verification code reflected above in the space provided  on the App and start enjoying Amharic Message.<br/><br/>";

					msgContent = msgContent + "Thanks!<br/>";
					msgContent = msgContent + "The Amharic Message Team";

					// Authenticated SMTP over SSL on port 465; the Authenticator answers with the
					// credentials fetched above.
					Properties props = new Properties();
					props.put("mail.smtp.host", "smtp.gmail.com");
					props.put("mail.smtp.socketFactory.port", "465");
					props.put("mail.smtp.socketFactory.class",
							"javax.net.ssl.SSLSocketFactory");
					props.put("mail.smtp.auth", "true");
					props.put("mail.smtp.port", "465");

					session = Session.getInstance(props,
							new Authenticator() {
								protected PasswordAuthentication getPasswordAuthentication() {
									return new PasswordAuthentication(
											serverVEmail, serverVPassword);
								}
							});

					Message message = new MimeMessage(session);
					message.setFrom(new InternetAddress(serverVEmail));
					message.setRecipients(Message.RecipientType.TO,
							InternetAddress.parse(userEmail));
					message.setSubject(subject);
					message.setContent(msgContent, "text/html; charset=utf-8");

					// Transport.send blocks until the server accepts or rejects the message; only
					// a normal return sets isMailSend.
					Transport.send(message);
					isMailSend = true;
				} else {
					isMailSend = false;
					pdialog.dismiss();
				}

			} catch (Exception e) {
				isMailSend = false;
			}
			return null;
		}

		/**
		 * Runs on the UI thread after every doInBackground, including the early-return failure
		 * path, so the dialog is dismissed here each time.
		 */
		protected void onPostExecute(String feed) {
			pdialog.dismiss();

			if (isMailSend) {
				recipient.setText("");
				Toast.makeText(
						getApplicationContext(),
						"Verification Code Sent (\u121b\u1228\u130b\u1308\u132b \u1241\u1325\u122e\u1275 \u1270\u120d\u12b3\u120d)",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Error (\u1235\u1215\u1270\u1275) : Problem in sending (\u12e8\u1218\u120b\u12ad \u127d\u130d\u122d \u12a0\u1208)",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}

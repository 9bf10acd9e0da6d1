/*
 * Sends the user's feedback text by email from a screen reached through settings. contactusAction
 * rejects blank text, hides the keyboard, shows a progress dialog and starts ContactUS_ASTask.
 * That task asks EmailVerification for sender credentials as "email:password", opens an
 * authenticated SMTP session over SSL on port 465, and sends the text to the customer-service
 * address with the device id in the subject. The task reports success through the shared
 * isMailSend field, which onPostExecute uses to clear the input and choose the result toast.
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

public class ContactUsActivity extends Activity {

	/**
	 * Filled in by contactusAction on the UI thread before the task starts and read by the
	 * background task, so they must be set before execute is called.
	 */
	String customerServiceEmail, subject, msgContent;
	/**
	 * Created by ContactUS_ASTask and also read by RetreiveFeedTask, which builds no session of
	 * its own.
	 */
	Session session = null;
	ProgressDialog pdialog = null;
	boolean isMailSend = false;
	EditText edittextContactUsMsg=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us_activity);
		
		Utils.actionBarColor(this);
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_us, menu);
		return true;
	}

	
	@Override
	public void onBackPressed() {
		finish();
		// Finishing and then starting SettingActivity replaces this screen with the settings
		// screen.
		Intent intent = new Intent(getBaseContext(), SettingActivity.class);
		startActivity(intent);
	}

	
	
	public void contactusAction(View view){
		
		
		customerServiceEmail ="customerservice@mail.example";
		subject = "Contact Us - "+Globals.deviceUniqueId;
		edittextContactUsMsg = (EditText) findViewById(R.id.edittextContactUsMsg);
		msgContent = edittextContactUsMsg.getText().toString();
		
		
		// Trimming means text made only of spaces or newlines counts as empty, and nothing is
		// sent.
		if(msgContent.trim().equals("")){
			
			
			Toast.makeText(this, "Msg Content cannot be empty. Please write something", Toast.LENGTH_SHORT).show();
			
			
		}
		else{
			
			//hide keyboard
			hideSoftKeyboard();
			
			pdialog = ProgressDialog.show(ContactUsActivity.this, "", "Sending your feedback ...", true);
			ContactUS_ASTask task = new ContactUS_ASTask();
			task.execute();
			
		}
		
	}
	
	
	
	
	//hide the keyboard from activity
	public void hideSoftKeyboard (){
		
		// With no focused view there is no window token to pass, so the keyboard is left as it is.
		if(getCurrentFocus()!=null) {
			InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		
	}
	
	class RetreiveFeedTask extends AsyncTask<String, android.os.Process, String> 
	{

			@Override
			protected String doInBackground(String... urls) 
			{
				try
				{
					
					 
					
					// Uses whatever session ContactUS_ASTask stored and sends from
					// Globals.verificationEmail rather than from a fetched sender address.
					Message message = new MimeMessage(session);
					message.setFrom(new InternetAddress(Globals.verificationEmail));
					message.setRecipients(Message.RecipientType.TO,InternetAddress.parse(customerServiceEmail));
					message.setSubject(subject);
					
					message.setContent(msgContent,"text/html; charset=utf-8");
					Transport.send(message);
					isMailSend=true;
				} 
				catch (Exception e) 
				{
					isMailSend=false;
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(String feed) 
			{
				pdialog.dismiss();
				if(isMailSend==true)
				{
					edittextContactUsMsg.setText("");
					Toast.makeText(getApplicationContext(),"Feedback Sent Successfully", Toast.LENGTH_SHORT).show(); 
				}	
				else
					Toast.makeText(getApplicationContext(),"Feedback Sending Failed", Toast.LENGTH_SHORT).show(); 
			}		
	}

	class ContactUS_ASTask extends AsyncTask<String, android.os.Process, String> 
	{
		String serverVEmail,serverVPassword,WSresponse,WSTokenA[];
		boolean isEmailPasswordGot=false;
		@Override
		protected String doInBackground(String... urls) 
		{
			//WEBService get email verification email and password of server
			try
			{
				WSresponse =EmailVerification.process(); 
				
				//error:failed to connect WS
				if(WSresponse.equals(Globals.failed))
					throw new Exception("ERROR : Connection Failed to server");			

				//Received Password and Email of Server		
				WSTokenA = WSresponse.split(":");

				//check for WStoken length
				if(WSTokenA.length!=2)
					throw new Exception("ERROR : ArrayLength!=2");
				else
				{
					serverVEmail=WSTokenA[0];
					serverVPassword=WSTokenA[1];
					
					isEmailPasswordGot=true;
				}
			} 
			catch (Exception e) 
			{
				try
				{
				isMailSend=false;
				pdialog.dismiss();
				// The toast is posted to the UI thread because this code runs on the worker
				// thread. Returning still leads to onPostExecute, which then also shows the
				// generic error toast.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ContactUsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
				
				return null;
				}
				catch(Exception ee) {isMailSend=false; return null;}
			}
			
			//Get Password and Email of Verifciation from Server - END
			
			
			//sending contact us email
			try
			{
				// Lets the send step run only when both credentials were parsed.
				if(!isEmailPasswordGot || serverVEmail==null || serverVPassword==null) {
					isMailSend=false;
					pdialog.dismiss();
					return null;
				}
				
					
				Properties props = new Properties();
				props.put("mail.smtp.host", "smtp.gmail.com");  
				props.put("mail.smtp.socketFactory.port", "465");  
				props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");  
				props.put("mail.smtp.auth", "true");  
				props.put("mail.smtp.port", "465");

				// The Authenticator supplies the fetched credentials to the mail session when the
				// SMTP server asks for a login.
				session = Session.getInstance(props,new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(serverVEmail,serverVPassword);
						}
				});

				Message message = new MimeMessage(session);
				message.setFrom(new InternetAddress(serverVEmail));
				message.setRecipients(Message.RecipientType.TO,InternetAddress.parse(customerServiceEmail));
				message.setSubject(subject);
				
				// The feedback is sent as an HTML body in UTF-8, the same way RetreiveFeedTask
				// sends it.
				message.setContent(msgContent,"text/html; charset=utf-8");
				Transport.send(message);
				isMailSend=true;
				
			} 
			catch (Exception e) 
			{
				isMailSend=false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String feed) 
		{
			pdialog.dismiss();
			// On success the input is cleared so it is ready for a new message; on failure the
			// text stays so it can be sent again.
			if(isMailSend)
			{
				edittextContactUsMsg.setText("");
				Toast.makeText(getApplicationContext(), "Message Sent", Toast.LENGTH_LONG).show();
			}	
			else
				Toast.makeText(getApplicationContext(),"Error (\u1235\u1215\u1270\u1275) : Problem in sending (\u12e8\u1218\u120b\u12ad \u127d\u130d\u122d \u12a0\u1208)", Toast.LENGTH_SHORT).show();
		}		
 	}
}

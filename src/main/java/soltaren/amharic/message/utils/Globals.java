/*
 * Holds the app's shared mutable state as public static fields with no methods, so keyboard code,
 * messaging threads and activities all read and write the same values directly. Most fields are
 * volatile, so a write on one thread is seen by the others, but updates that read and then write a
 * value are not made atomic by that. Utils reads messageActivity for connectivity checks,
 * charListForMobileNumbers for number cleaning, notificationIDsList for cancelling, and clears the
 * keyboard flags. The SOAP service classes copy serverAddress into their endpoint URL once, when
 * each class is first loaded.
 */
package soltaren.amharic.message.utils;

import android.app.Activity;
import android.os.Handler;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import soltaren.amharic.message.keyboard.CustomKeyboard;

/**
 * Every member is static, so all callers share one copy of each value for the whole process.
 */
public class Globals {

	// Server IP address; the system property amharic.serverAddress points runs elsewhere
	public static volatile String serverAddress = System.getProperty(
			"amharic.serverAddress", "203.0.113.10");

	// Server port where app is runnning
	public static volatile int serverPort = 3636;
	
	// parser map used when sending msgs
	public static volatile HashMap<String, String> parserMapForSendingMsg = null;
	
	// parser map used when receiving msgs
	public static volatile HashMap<String, String> parserMapForReceivingMsg = null;
	
	// Custom keyboard
	public static volatile CustomKeyboard customKeyboard = null;

	// msgActivity will be used to get current activity in process of sending
	// receiving msgs
	public static volatile Activity messageActivity = null;

	// flag for flipping the current keyboard
	public static volatile String keyboard_current = "amharic";

	// keyboard_type_flags - to determine the type of keyboard
	public static volatile boolean keyboard_english = false;
	/**
	 * Each layout has a plain flag and a shift flag, and Utils.resetKeyboardFlags sets all eight
	 * back to false together; keyboard_current and isShiftEnabled are kept apart from these flags
	 * and are not reset with them.
	 */
	public static volatile boolean keyboard_english_shift = false;
	public static volatile boolean keyboard_amharic = false;
	public static volatile boolean keyboard_amharic_shift = false;
	public static volatile boolean keyboard_123 = false;
	public static volatile boolean keyboard_123_shift = false;
	public static volatile boolean keyboard_em = false;
	public static volatile boolean keyboard_em_shift = false;
	
	// flag for identifying the capital letters
	public static volatile boolean isShiftEnabled = false;

	// current mobile number which user sending SMS
	public static volatile String currentMobileNumber = null;
	
	// contains previously receieved and sent msgs from/to currentMobileNumber
	public static volatile ArrayList<String> previousMsgListOfCurrentMobileNum = new ArrayList<String>();
	
	// msgActivtyListAdapter
	public static volatile ArrayAdapter<String> msgActivityListAdapter = null;

	// flag to run send msg Service only once
	public static  volatile boolean isMsgSenderThreadActive = false;

	// flag to run recieve msg service only once
	public static volatile boolean isMsgReciverThreadActive = false;

	// flag to run sync contacts service only once
	public static volatile boolean isSyncContactThreadActive = false;

	// flag to run delivery report reader only once
	public static volatile boolean isDeliveredMsgResponse = false;

	// user device unique id
	public static volatile String deviceUniqueId = null;

	// user email id
	public static volatile String userEmail = null;
	
	// In unexpected exception occur's sleep to prevent threads from
	// continuous
	// compution
	public static volatile int exceptionSleepTime = 10000;
	/**
	 * Shorter pause paired with exceptionSleepTime (5000 against 10000); both are plain ints, so
	 * whoever reads them decides the unit.
	 */
	public static volatile int normalSleepTime = 5000;

	// notification counter
	public static volatile int notificationID = 7000;

	// notification counter
	public static volatile int requestCode = 7000;
	
	// to check if notification is enabled
	public static volatile boolean isNotification = true;

	// update recives msg to chatActivity
	public static Handler updateMsg2ActivityHandler_ReciverThread = null;

	// updates status to chatctivity
	public static Handler updateStatusSent2ActivityHandler_SenderThread = null;

	// updates status to chatctivity
	public static Handler updateStatusReached2ActivityHandler_SenderThread = null;

	// SMTP server verification email id and password
		public static String verificationEmail = null;
		/**
		 * Unlike the volatile fields above, these statics give no cross-thread visibility
		 * guarantee, so they should be assigned before another thread reads them; both start as
		 * null.
		 */
		public static String verificationPassword = null;
		
		// SMTP server verification lenght of verification code
		public static int verificationCodeLength = 7;

	// list for checking the mobile number characters validity
	public static List<Character> charListForMobileNumbers = Arrays.asList('*',
			'#', '+', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9');
	
		// Contact Sms Message
		public static String contactSmsMessage = "sms message";
		
		// Tell a friend message
		public static String tell2FriendMessage = "Your Friend Send Invitation to you to join the App";
		
		
	// contains previously receieved notification id's
		public static ArrayList<Integer> notificationIDsList = new ArrayList<Integer>();

		// failed string on webservice calls
		public static String failed = "failed";
		
		// adUnitId
		public static String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
		
}

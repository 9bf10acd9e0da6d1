/*
 * Drives the email-verification launcher under Robolectric through both ways of registering: a SIM
 * number confirmed in a dialog, and an email address confirmed with a seven-digit code that is
 * mailed to it. launch sets the shadow telephony state before the activity is built, answer fills
 * and accepts the dialog shown last, and sendCode and verify press the form's buttons by calling
 * their handlers with a null View. A test passes when the device id is stored and the started
 * activities go to the launcher again and then to the inbox. Failing input must leave no device id
 * stored.
 */
package soltaren.amharic.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMessage;
import soltaren.amharic.message.database.VerificationHelper;
import soltaren.amharic.message.ui.EmailVerificationActivity;
import soltaren.amharic.message.ui.InboxActivity;
import soltaren.amharic.stub.ChatServerStandIn;

public class RegistrationTest extends AppTest {
    /**
     * Written with a space and hyphens so the tests show normalisation: this value is expected to
     * be stored as +251911000009.
     */
    static final String SIM = "+251 911-000-009";

    /**
     * The SIM state and line number must be set before setup, because the dialog or form appears
     * as soon as the activity is built. READY leads to the number dialog and ABSENT to the email
     * form.
     */
    EmailVerificationActivity launch(int simState) {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(simState);
        shadowOf(telephony).setLine1Number(SIM);
        return Robolectric.buildActivity(EmailVerificationActivity.class).setup().get();
    }

    /**
     * Uses whichever alert dialog was shown last, so the caller must have just caused it to
     * appear. The dialog's custom view is cast to the EditText that holds the number.
     */
    static void answer(String number) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Always launches with the SIM absent so that the email path is taken. It returns the activity
     * so that a code can be entered into the same form later.
     */
    EmailVerificationActivity sendCode(String address) throws Exception {
        EmailVerificationActivity activity = launch(TelephonyManager.SIM_STATE_ABSENT);
        ((EditText) activity.findViewById(R.id.editText_email)).setText(address);
        activity.SendVerificationCode(null);
        return activity;
    }

    static void verify(EmailVerificationActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.editText_verificationcode)).setText(code);
        activity.Verify(null);
    }

    @Test
    public void simNumberIsStoredNormalisedAndTheAppRestartsIntoTheInbox() throws Exception {
        launch(TelephonyManager.SIM_STATE_READY);
        answer(SIM);
        assertEquals("+251911000009", VerificationHelper.getDeviceId());
        follow(EmailVerificationActivity.class);
        follow(InboxActivity.class);
    }

    @Test
    public void anotherNumberShowsTheSimNumberAndAnEmptyOneAToast() {
        launch(TelephonyManager.SIM_STATE_READY);
        answer("0911999999");
        // A number that does not match is refused, and the message quotes the SIM number as the
        // device formats it, not normalised.
        assertEquals("ERROR : SIM NUMBER IS " + SIM + ". Please enter this to proceed", lastToast());
        // A single space counts as empty, so the input is trimmed before it is checked. Neither of
        // these answers stores a device id.
        answer(" ");
        assertEquals("Mobile Number cannot be empty", lastToast());
        assertNull(VerificationHelper.getDeviceId());
    }

    @Test
    public void cancelOffersEmailVerification() {
        EmailVerificationActivity activity = launch(TelephonyManager.SIM_STATE_READY);
        // Cancelling the number dialog brings up a second dialog that offers email verification,
        // and accepting it must show the email form.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(activity.findViewById(R.id.editText_email));
    }

    @Test
    public void mailedCodeVerifiesTheAddressAndTheAppRestartsIntoTheInbox() throws Exception {
        String address = me + "@mail.test";
        EmailVerificationActivity activity = sendCode(address);
        MimeMessage mail = mailTo(address);
        assertEquals("Amharic Message - Verification Code", mail.getSubject());
        assertEquals(ChatServerStandIn.MAIL_ACCOUNT, GreenMailUtil.getAddressList(mail.getFrom()));
        // The code is read as exactly seven digits directly before a '<', so the mail body is
        // expected to be markup. Group 1 is the code that is later typed into the form.
        Matcher code = Pattern.compile("Verification Code - (\\d{7})<").matcher(GreenMailUtil.getBody(mail));
        assertTrue(code.find());
        // Sending is asynchronous, so the test waits for the toast before it enters the code.
        waitFor(() -> lastToast() != null && lastToast().startsWith("Verification Code Sent"));

        verify(activity, code.group(1));

        // On success the email address itself becomes the device id.
        assertEquals(address, VerificationHelper.getDeviceId());
        follow(EmailVerificationActivity.class);
        follow(InboxActivity.class);
    }

    @Test
    public void emptyAddressAndWrongOrEmptyCodeShowToasts() throws Exception {
        EmailVerificationActivity activity = sendCode(" ");
        assertTrue(lastToast().startsWith("Please enter email address"));
        verify(activity, "");
        assertTrue(lastToast().startsWith("Please enter verification code"));
        // 1234567 is well formed but was never sent, so it is refused and nothing is stored.
        verify(activity, "1234567");
        assertTrue(lastToast().startsWith("Invalid Verification Code Entered"));
        assertNull(VerificationHelper.getDeviceId());
    }

    @Test
    public void mailServerThatDoesNotAnswerEndsInTheErrorToast() throws Exception {
        // With GreenMail stopped, the send must fail and show the Error toast. The finally block
        // restarts it so that later tests in the same JVM still have a mail server.
        ChatServerStandIn.greenMail.stop();
        try {
            sendCode(me + "@mail.test");
            waitFor(() -> lastToast() != null && lastToast().startsWith("Error"));
        } finally {
            ChatServerStandIn.greenMail.start();
        }
    }
}

/*
 * Base class for the Robolectric tests. ChatServerStandIn starts once per class; before each test
 * the globals, database and phone book are reset and the test gets its own device number. After
 * each test the app's background threads are parked and Parse is reset. Subclasses reach screens
 * with startRegistered and follow, and type on the app's keyboard with press and type. They wait
 * on background work with waitFor, which runs the main looper so that results the threads post
 * reach the views.
 */
package soltaren.amharic.message;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.provider.ContactsContract;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMailUtil;

import dalvik.system.CloseGuard;
import com.parse.ParseTestReset;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import soltaren.amharic.message.database.Database;
import soltaren.amharic.message.database.Verification;
import soltaren.amharic.message.database.VerificationHelper;
import soltaren.amharic.message.thread.GetDeliveredMsgResponse;
import soltaren.amharic.message.thread.ReciveMsgFromServer;
import soltaren.amharic.message.thread.SendMsg2Server;
import soltaren.amharic.message.ui.EmailVerificationActivity;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.stub.ChatServerStandIn;
import soltaren.amharic.stub.PhoneBook;

/** Shared set-up: the server stand-in, a fresh app state, and waiting on the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Counts devices handed out over the whole run: the first test gets 0911100001, the second
     * 0911100002, and so on, all of the same length.
     */
    private static int devices = 0;
    protected Application app;
    /** This test's own device id, so the server stand-in's records of other tests stay apart. */
    protected String me;
    /** The launcher that startRegistered started. */
    protected EmailVerificationActivity launcher;

    @BeforeClass
    public static void startServer() throws Exception {
        ChatServerStandIn.start();
    }

    @Before
    public void freshState() {
        app = RuntimeEnvironment.getApplication();
        CloseGuard.setEnabled(false); // a phone reports unclosed cursors only under StrictMode
        // a phone's screen is in touch mode, so the first field, not a button, takes focus
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        me = "0911" + (100000 + ++devices);
        Globals.deviceUniqueId = null;
        Globals.userEmail = null;
        Globals.currentMobileNumber = null;
        Globals.isNotification = true;
        // The threads sleep these milliseconds between polls, or after an exception, so waitFor's
        // waits stay short.
        Globals.normalSleepTime = 100;
        Globals.exceptionSleepTime = 300;
        // Each test gets a new Application, so the handle is reopened against it; tables are
        // created only if the file is new.
        Database.init(app);
        // PhoneBook rows left by an earlier test would otherwise show up in this test's contacts.
        PhoneBook.entries.clear();
    }

    /**
     * The app's threads live as long as its process; each test is a process of its own. With the
     * sleeps made endless and an interrupt, each thread's next sleep, or the one it is in, ends in
     * its catch block's endless sleep, so no thread acts on a later test.
     */
    @After
    public void endProcess() throws InterruptedException {
        Globals.normalSleepTime = Integer.MAX_VALUE;
        Globals.exceptionSleepTime = Integer.MAX_VALUE;
        for (Thread thread : appThreads()) {
            thread.interrupt();
        }
        // Waits at most 200 rounds of 25 ms, five seconds, for every thread to reach a timed
        // sleep, which is where the interrupt leaves it.
        for (int i = 0; i < 200 && appThreads().stream()
                .anyMatch(t -> t.getState() != Thread.State.TIMED_WAITING); i++) {
            Thread.sleep(25);
        }
        // Parked threads stay alive; remembering them keeps later tests from interrupting them or
        // waiting on them again.
        ended.addAll(appThreads());
        // Clears the flags Globals keeps for the three threads, so the next test begins with them
        // false, as a new process would.
        Globals.isMsgSenderThreadActive = false;
        Globals.isMsgReciverThreadActive = false;
        Globals.isDeliveredMsgResponse = false;
        ParseTestReset.reset();
    }

    /**
     * Threads parked by earlier tests; static because the threads outlive each test instance.
     */
    private static final Set<Thread> ended = new HashSet<Thread>();

    private static List<Thread> appThreads() {
        List<Thread> threads = new ArrayList<Thread>();
        // Scans every live thread for the three app thread classes and skips those already parked.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!ended.contains(thread) && (thread instanceof SendMsg2Server
                    || thread instanceof ReciveMsgFromServer || thread instanceof GetDeliveredMsgResponse)) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** Registers this device and starts the launcher; returns the screen it opened. */
    protected <T extends Activity> T startRegistered(Class<T> next) throws Exception {
        // Stores me as the device id in the verification table and registers PhoneBook as the
        // contacts provider before the launcher runs.
        Verification verification = new Verification();
        verification.deviceid = me;
        VerificationHelper.insertToVerification(verification);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // setup() runs the launcher up to resumed, so any screen it starts is already queued for
        // follow.
        launcher = Robolectric.buildActivity(EmailVerificationActivity.class).setup().get();
        return follow(next);
    }

    /** Opens the screen that the last started intent names. */
    protected <T extends Activity> T follow(Class<T> next) {
        // getNextStartedActivity removes the intent it returns, so each started screen is followed
        // once and in order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(next.getName())) {
            fail("expected " + next.getSimpleName() + " but got " + intent);
        }
        // Building with the intent hands the screen its extras, as a real start would.
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** Taps a dialog's button and lets its handler run. */
    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs whatever the button handler posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the key with this code on a keyboard view, as a finger would. */
    protected static void press(KeyboardView view, int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // Key positions are relative to the keyboard, so padding is added: a key at x 10
                // with width 40 and left padding 5 is touched at x 35.
                float x = view.getPaddingLeft() + key.x + key.width / 2f;
                float y = view.getPaddingTop() + key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                // A down and an up 50 ms later at one point make a tap; only the first key whose
                // first code matches is pressed.
                view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no key " + code);
    }

    /** Types the text on the app's keyboard, one key a character. */
    protected static void type(String text) {
        // Each character's code point is used as the key code, so every character needs a key on
        // the layout showing at the time it is typed.
        for (char c : text.toCharArray()) {
            press(Globals.customKeyboard.mKeyboardView, c);
        }
    }

    /** The mail that reached this address at the stand-in's mail server, once it arrives. */
    protected static MimeMessage mailTo(String address) throws Exception {
        // Holds the match in an array of one so the lambda can set it; each round checks every
        // mail, the last match wins, and a mail to several recipients never matches.
        MimeMessage[] found = new MimeMessage[1];
        waitFor(() -> {
            for (MimeMessage mail : ChatServerStandIn.greenMail.getReceivedMessages()) {
                try {
                    if (GreenMailUtil.getAddressList(mail.getAllRecipients()).equals(address)) {
                        found[0] = mail;
                    }
                } catch (MessagingException e) {
                    // A mail whose recipients cannot be read fails the test at once rather than
                    // being skipped.
                    throw new AssertionError(e);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 seconds plus idle time; the looper is idled before
        // each check so that work the threads posted has run.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }
}

package soltaren.amharic.message;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.BaseCursor;

import java.util.function.BooleanSupplier;

import soltaren.amharic.message.database.Database;
import soltaren.amharic.message.database.Verification;
import soltaren.amharic.message.database.VerificationHelper;
import soltaren.amharic.message.ui.EmailVerificationActivity;
import soltaren.amharic.message.utils.Globals;
import soltaren.amharic.stub.ChatServerStandIn;

/** Shared set-up: the server stand-in, a fresh app state, and waiting on the app's threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ME = "0911000001";
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        ChatServerStandIn.start();
    }

    @Before
    public void freshState() {
        app = RuntimeEnvironment.getApplication();
        Globals.deviceUniqueId = null;
        Globals.userEmail = null;
        Globals.currentMobileNumber = null;
        Globals.isNotification = true;
        Globals.normalSleepTime = 100;
        Globals.exceptionSleepTime = 300;
        Database.init(app);
    }

    @After
    public void resetParse() {
        ParseTestReset.reset();
    }

    /** Registers this device and starts the launcher; returns the screen it opened. */
    protected <T extends Activity> T startRegistered(Class<T> next) throws Exception {
        Verification verification = new Verification();
        verification.deviceid = ME;
        VerificationHelper.insertToVerification(verification);
        Robolectric.buildActivity(EmailVerificationActivity.class).setup();
        return follow(next);
    }

    /** Opens the screen that the last started intent names. */
    protected <T extends Activity> T follow(Class<T> next) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(next.getName())) {
            fail("expected " + next.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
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

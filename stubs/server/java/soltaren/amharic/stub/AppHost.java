/*
 * Starts the app the way its host would: the server stand-in, then the launcher under Robolectric
 * as a registered device (-Ddevice=..., default 0911000001), and prints the inbox it opens.
 * Run with: mvn -q test -Dtest=AppHost
 */
package soltaren.amharic.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soltaren.amharic.message.R;
import soltaren.amharic.message.database.Database;
import soltaren.amharic.message.database.Verification;
import soltaren.amharic.message.database.VerificationHelper;
import soltaren.amharic.message.ui.EmailVerificationActivity;
import soltaren.amharic.message.ui.InboxActivity;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        ChatServerStandIn.start();
        CloseGuard.setEnabled(false); // a phone reports unclosed cursors only under StrictMode
        Application app = RuntimeEnvironment.getApplication();
        Database.init(app);
        Verification verification = new Verification();
        verification.deviceid = System.getProperty("device", "0911000001");
        VerificationHelper.insertToVerification(verification);

        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Robolectric.buildActivity(EmailVerificationActivity.class).setup();
        // Robolectric only records the started intent and does not launch it as Android would, so
        // the inbox is built from that intent by hand below.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Device " + verification.deviceid + ": the launcher opened "
                + (next == null ? "nothing" : next.getComponent().getShortClassName()));
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, next).setup().get();
        System.out.println(inbox.getTitle() + ":");
        ListView rows = inbox.findViewById(R.id.senderMobNumList);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            System.out.println("  " + ((TextView) row.findViewById(R.id.textViewInboxContactName)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.textViewInboxContactNumber)).getText());
        }
    }
}

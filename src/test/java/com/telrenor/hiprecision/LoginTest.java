/*
 * Covers the LoginActivity flows: a results tile that asks for login and then opens the results
 * tab, alerts for blank fields and a wrong password, the forgot-password mail, a server error
 * page, and a login still pending while the activity is recreated. The login, submit and wait
 * helpers come from AppTestCase, and SessionStore is read back to check what a successful login
 * saved.
 */
package com.telrenor.hiprecision;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.telrenor.hiprecision.activities.LoginActivity;
import com.telrenor.hiprecision.activities.MainActivity;
import com.telrenor.hiprecision.activities.NewMainActivity;
import com.telrenor.hiprecision.standin.StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    @Test
    public void resultsTileLogsInThenOpensOnlineResults() {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // When signed out, the results tile starts LoginActivity for a result instead of opening
        // results directly.
        home.findViewById(R.id.layout_online_results).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());

        // Signs in with the intent that home captured and returns the result code the login screen
        // finished with.
        int result = login(request.intent, "maria", "secret1");
        assertEquals(Activity.RESULT_OK, result);
        assertEquals("P1001", Shared.user.pid);
        // A successful login saves the session and the server address it was made against.
        assertTrue(SessionStore.restore(home));
        assertEquals(server.baseUrl(), SessionStore.restoreBaseUrl(home));

        // Passing the OK result back to home lets it continue to MainActivity on menu type 1.
        shadowOf(home).receiveResult(request.intent, result, null);
        Intent main = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra(NewMainActivity.KEY_EXTRA_MENUTYPE, 0));
    }

    @Test
    public void blankFieldsAndWrongPasswordShowAlerts() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.layout_login).performClick();
        // Empty fields are rejected locally, before any request, so the dialog shows at once.
        assertEquals("Please fill in the blanks", dialogMessage());

        ((TextView) login.findViewById(R.id.edit_username)).setText("maria");
        ((TextView) login.findViewById(R.id.edit_password)).setText("wrong");
        login.findViewById(R.id.layout_login).performClick();
        // The wrong password is rejected by the server, so the dialog must be awaited.
        waitForDialog("Invalid username or password");
        assertFalse(login.isFinishing());
        // A failed login leaves the screen open and no user signed in.
        assertNull(Shared.user);
    }

    @Test
    public void forgotPasswordMailAndBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_forgot).performClick();
        // The forgot-password link starts a chooser around an ACTION_SEND intent addressed to the
        // support mailbox.
        Intent mail = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@clinic.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        login.findViewById(R.id.layout_back).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void gatewayErrorPageEndsTheWait() throws Exception {
        // Points the app at a server that answers with an error page instead of data.
        StandIn.pointAppAt(RuntimeEnvironment.getApplication(), errorPage());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "maria", "secret1");
        waitForDialog(REQUEST_FAILED);
        // The loader must close and the screen must stay open when the response cannot be used.
        assertFalse(loaderShown());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rotationWhileTheLoginIsPendingStillSignsIn() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity rotated;
        // the stand-in answers only once the new instance is up
        synchronized (server) {
            submit(controller.get(), "maria", "secret1");
            // The recreated instance must pick up the result of the request the old instance sent.
            rotated = controller.recreate().get();
        }
        waitFor("login", rotated::isFinishing);
        // The new instance finishes with OK and saves the credentials that were typed into the old
        // one.
        assertEquals(Activity.RESULT_OK, shadowOf(rotated).getResultCode());
        assertEquals("maria", SessionStore.restoreUsername(rotated));
        assertEquals("secret1", SessionStore.restorePassword(rotated));
    }
}

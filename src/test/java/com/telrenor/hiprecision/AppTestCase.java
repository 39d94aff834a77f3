/*
 * Base for the app's Robolectric tests. Before each test it drops the old EventBus and the Shared
 * caches and starts a StandInServer over stubs/data; after each test it stops that server and any
 * error-page server. The helpers drive screens around the app's asynchronous work: waitFor keeps
 * running the main looper until a condition holds, and the others click, type, drag and read
 * dialogs.
 */
package com.telrenor.hiprecision;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.telrenor.hiprecision.activities.LoginActivity;
import com.telrenor.hiprecision.standin.StandIn;
import com.telrenor.hiprecision.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets the stand-in server with the app pointed at it, a fresh EventBus and no
 * signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** What the request models show when a request or its reply fails. */
    protected static final String REQUEST_FAILED = "Unable to connect to the server. Please check your internet connection and try again.";
    protected StandInServer server;
    /**
     * Created only when a test calls errorPage, which is why stopStandIn checks for null.
     */
    private HttpServer errorPage;

    @Before
    public void pointAtStandIn() throws Exception {
        // Nulling EventBus's defaultInstance makes the next getDefault build a new bus, so
        // subscribers registered by earlier tests' activities no longer receive events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Static fields outlive a single test, so a cached user, branches, doctors and topics
        // would otherwise carry into the next test.
        Shared.user = null;
        Shared.branches.clear();
        Shared.doctors.clear();
        Shared.topics.clear();
        // The data path is relative to the working directory.
        server = new StandInServer(Paths.get("stubs", "data"));
        StandIn.pointAppAt(RuntimeEnvironment.getApplication(), server);
    }

    @After
    public void stopStandIn() {
        server.stop();
        if (errorPage != null) {
            errorPage.stop(0);
        }
    }

    /** Starts a server that answers every request with an HTML error page, as a broken proxy does; returns its URL. */
    protected String errorPage() throws IOException {
        // Port 0 lets the system pick a free port, which is read back for the returned URL.
        errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] html = "<html><body><h1>502 Bad Gateway</h1></body></html>".getBytes(StandardCharsets.UTF_8);
            // Sends status 502 with the body's exact length; close then ends the exchange.
            exchange.sendResponseHeaders(502, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        errorPage.start();
        return "http://127.0.0.1:" + errorPage.getAddress().getPort();
    }

    protected static boolean loaderShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The isShowing check skips dialogs that were shown earlier and have since been
            // dismissed.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper, where Ion and EventBus deliver, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 15 seconds. Each round runs queued main-looper work, then sleeps 20 ms
        // so background threads can post more.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Reaching the deadline fails the test with the description.
        fail("timed out waiting for " + what);
    }

    /** Clicks the latest alert's positive button; the dialog hands the click on through the looper. */
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an AlertDialog or has been dismissed, so
        // waitForDialog keeps waiting in those cases.
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    protected static void waitForDialog(String message) {
        waitFor("dialog '" + message + "'", () -> message.equals(dialogMessage()));
    }

    /** Logs in through LoginActivity started with the given intent; returns its result code. */
    protected static int login(Intent intent, String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        submit(login, username, password);
        // Waits for finishing rather than for success, so the caller reads the outcome from the
        // result code.
        waitFor("login", login::isFinishing);
        return shadowOf(login).getResultCode();
    }

    protected static void submit(LoginActivity login, String username, String password) {
        ((TextView) login.findViewById(R.id.edit_username)).setText(username);
        ((TextView) login.findViewById(R.id.edit_password)).setText(password);
        // The login starts only with this click, after both fields are set.
        login.findViewById(R.id.layout_login).performClick();
    }

    /** Runs the rows' 330 ms panel animations to their end, as the frames of a screen would. */
    protected static void animate(ListView list) {
        // Each 400 ms advance passes the 330 ms run time. After every advance, each row's
        // animation is stepped at the current clock, because no frames are drawn to step it. The 0
        // ms pass steps animations started by work the first pass ran.
        for (long time : new long[]{400, 0, 400}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(time));
            for (int i = 0; i < list.getChildCount(); i++) {
                Animation animation = list.getChildAt(i).findViewById(R.id.layout_bottom) == null ? null
                        : list.getChildAt(i).findViewById(R.id.layout_bottom).getAnimation();
                if (animation != null) {
                    animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
                }
            }
        }
    }

    /** Drags the list down from its top and lets go, as a user pulls to refresh. */
    protected static void pull(View list) {
        long time = SystemClock.uptimeMillis();
        // Presses at y 10, then makes 40 moves of 20 px down to y 800, one per 20 ms of event
        // time, then releases at 800.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 900, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    protected static void signIn() {
        // Signs in as one of the StandInServer's sample users and fails unless the login returns
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, login(new Intent(), "maria", "secret1"));
    }
}

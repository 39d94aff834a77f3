/*
 * Tests navigation between the app's screens: home tiles, search and side bar both signed out and
 * signed in, tile layouts at two screen sizes, MainActivity's tabs across a recreation, the older
 * home and sliding drawer, the search screen, and the help and web pages reached from login. Each
 * step clicks a view and then reads the next started intent or builds the next activity from it.
 * startedClass consumes that intent, so checks must follow the clicks in order.
 */
package com.telrenor.hiprecision;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telrenor.hiprecision.activities.DoctorsActivity;
import com.telrenor.hiprecision.activities.HelpActivity;
import com.telrenor.hiprecision.activities.HomeActivity;
import com.telrenor.hiprecision.activities.LeftSlidingBaseActivity;
import com.telrenor.hiprecision.activities.LoginActivity;
import com.telrenor.hiprecision.activities.MainActivity;
import com.telrenor.hiprecision.activities.NewMainActivity;
import com.telrenor.hiprecision.activities.SearchActivity;
import com.telrenor.hiprecision.activities.SettingsActivity;
import com.telrenor.hiprecision.activities.WebActivity;
import com.telrenor.hiprecision.fragments.BottomFragment;
import com.telrenor.hiprecision.fragments.BranchesFragment;
import com.telrenor.hiprecision.fragments.ServiceFragment;
import com.telrenor.hiprecision.standin.StandIn;
import com.telrenor.hiprecision.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestCase {

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the next start in
     * order.
     */
    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeTilesSearchAndSideBarSignedOut() {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // These tiles open MainActivity on menu types 2, 3 and 4, the loop index plus 2. Type 1
        // belongs to online results.
        int[] tiles = {R.id.layout_lab_test_info, R.id.layout_branches, R.id.layout_news};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            Intent main = shadowOf(home).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(i + 2, main.getIntExtra(NewMainActivity.KEY_EXTRA_MENUTYPE, 0));
        }
        // The directory tile opens DoctorsActivity directly, not through MainActivity.
        home.findViewById(R.id.layout_directors_directory).performClick();
        assertEquals(DoctorsActivity.class.getName(), startedClass(home));

        View bar = home.getSupportActionBar().getCustomView();
        // When signed out, search first asks for login.
        bar.findViewById(R.id.edit_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), search.intent.getComponent().getClassName());
        // Even a cancelled login goes on to SearchActivity.
        shadowOf(home).receiveResult(search.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SearchActivity.class.getName(), startedClass(home));

        bar.findViewById(R.id.layout_side_bar).performClick();
        ShadowActivity.IntentForResult drawer = shadowOf(home).getNextStartedActivityForResult();
        // Logging in through the side bar's login request returns OK.
        assertEquals(Activity.RESULT_OK, login(drawer.intent, "maria", "secret1"));
        shadowOf(home).receiveResult(drawer.intent, Activity.RESULT_OK, null);
        // Runs the posted work so the drawer reflects the signed-in state before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.layout_logout).isShown());
        home.findViewById(R.id.layout_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(home));

        // Once signed in, search opens SearchActivity without asking for login.
        bar.findViewById(R.id.edit_search).performClick();
        assertEquals(SearchActivity.class.getName(), startedClass(home));
    }

    @Test
    @Config(qualifiers = "w600dp-h1100dp-mdpi")
    public void tabletHomeHasEveryTile() {
        // A 600 dp wide window must still show every tile.
        assertEveryTileShown();
    }

    /** 790 px at 160 dpi is 4.94 inches, between the phone and semi-tab layouts' bounds. */
    @Test
    @Config(qualifiers = "w400dp-h790dp-mdpi")
    public void homeBetweenPhoneAndSemiTabSizesHasEveryTile() {
        assertEveryTileShown();
    }

    /**
     * isShown requires the view and all its ancestors to be visible, which is a stricter check
     * than HomeTest's own visibility check.
     */
    private static void assertEveryTileShown() {
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        for (int id : new int[]{R.id.layout_online_results, R.id.layout_lab_test_info, R.id.layout_branches,
                R.id.layout_news, R.id.layout_directors_directory}) {
            assertTrue(home.findViewById(id).isShown());
        }
    }

    @Test
    public void tabsSwapFragmentsAndActionBar() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(NewMainActivity.KEY_EXTRA_MENUTYPE, 2)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // a rotation brings back one bottom bar
        MainActivity main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragments come back from saved state after recreation, so adding another bottom bar
        // would make this count 2.
        int bars = 0;
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            bars += fragment instanceof BottomFragment ? 1 : 0;
        }
        assertEquals(1, bars);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof ServiceFragment);
        // The selected service tab is painted with the lab-results selection colour.
        assertEquals(main.getResources().getColor(R.color.tabhost_select_lab_results),
                ((ColorDrawable) main.findViewById(R.id.layout_service).getBackground()).getColor());

        main.findViewById(R.id.layout_branches).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof BranchesFragment);
        // Only the selected tab shows its indicator bar.
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_selected_tab_branches).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_selected_tab_lab_results).getVisibility());

        View bar = main.getSupportActionBar().getCustomView();
        // With no user signed in, the side-bar button asks for login.
        bar.findViewById(R.id.layout_more_side_bar).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        EditText search = (EditText) bar.findViewById(R.id.edit_search);
        search.setText("abc");
        // The first close clears the text and leaves the search bar open.
        bar.findViewById(R.id.layout_close).performClick();
        assertEquals("", search.getText().toString());
        bar.findViewById(R.id.layout_close).performClick();
        // A second close on an empty field hides the search bar.
        assertEquals(View.GONE, bar.findViewById(R.id.layout_search).getVisibility());

        bar.findViewById(R.id.layout_back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void resultsTabSignedOutAsksForLogin() {
        // The home activity must exist before main, because the login request is started on home.
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(NewMainActivity.KEY_EXTRA_MENUTYPE, 3)).setup().get();
        // When signed out, the new-test button finishes main and sends the login request through
        // home.
        main.findViewById(R.id.layout_new_test).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The old drawer bases, as a screen with the sliding menu enabled uses them. */
    public static class OldDrawerActivity extends LeftSlidingBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Assigned before super.onCreate so the flag already holds when the base class's
            // creation code runs.
            enableSlideMenu = true;
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void oldHomeMenuAndDrawers() {
        // The older home buttons start screens with menu types 1 to 4, the loop index plus 1.
        int[] buttons = {R.id.button_online_results, R.id.button_lab_test_info, R.id.button_branches, R.id.button_health_watch};
        for (int i = 0; i < buttons.length; i++) {
            // A new HomeActivity is built on each pass because every click finishes the one before
            // it.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(buttons[i]).performClick();
            assertEquals(i + 1, shadowOf(home).getNextStartedActivity().getIntExtra(HomeActivity.KEY_EXTRA_MENUTYPE, 0));
            assertTrue(home.isFinishing());
        }

        // Signing in first lets the drawer show the user's name and number.
        signIn();
        OldDrawerActivity drawer = Robolectric.buildActivity(OldDrawerActivity.class).setup().get();
        assertEquals("Maria Santos", ((TextView) drawer.findViewById(R.id.text_username)).getText().toString());
        assertEquals("P1001", ((TextView) drawer.findViewById(R.id.text_customer_number)).getText().toString());
        drawer.findViewById(R.id.layout_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), startedClass(drawer));
        drawer.findViewById(R.id.layout_doctor_directory).performClick();
        assertEquals(DoctorsActivity.class.getName(), startedClass(drawer));
    }

    @Test
    public void searchScreen() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View bar = search.getSupportActionBar().getCustomView();
        EditText edit = (EditText) bar.findViewById(R.id.edit_search);
        edit.setText("cbc");
        // Enter submits the query, and no match shows the nothing-found text.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.VISIBLE, search.findViewById(R.id.text_nothing).getVisibility());

        search.findViewById(R.id.layout_this_year).performClick();
        int blue = search.getResources().getColor(R.color.android_blue);
        // The chosen period's tile is highlighted, and the all-results text takes the same colour.
        assertEquals(blue, ((ColorDrawable) search.findViewById(R.id.layout_this_year).getBackground()).getColor());
        assertEquals(blue, ((TextView) search.findViewById(R.id.text_all_results)).getCurrentTextColor());

        // The first close only clears the query, and the second closes the screen.
        bar.findViewById(R.id.layout_close).performClick();
        assertEquals("", edit.getText().toString());
        assertFalse(search.isFinishing());
        bar.findViewById(R.id.layout_close).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void helpPageFromLoginAndPdfMode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.layout_help).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        // HelpActivity is built from the intent that the login screen started.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        WebView web = (WebView) help.findViewById(R.id.web_details);
        assertEquals("https://www.clinic.example/about.do", shadowOf(web).getLastLoadedUrl());
        // Loading the survey-complete address finishes the help screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.clinic.example/survey-complete");
        assertTrue(help.isFinishing());

        // a signed link keeps its own query inside the viewer's url parameter
        HelpActivity.url = "https://portal.example/pdf/L-1.pdf?sig=ab&exp=1";
        HelpActivity.isViewingPdf = true;
        help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The whole link is percent-encoded inside the url parameter: ":" becomes %3A, "/" becomes
        // %2F, "?" becomes %3F, "=" becomes %3D and "&" becomes %26. The link's own query
        // therefore does not break the viewer's query apart.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fportal.example%2Fpdf%2FL-1.pdf%3Fsig%3Dab%26exp%3D1",
                shadowOf((WebView) help.findViewById(R.id.web_details)).getLastLoadedUrl());
    }

    @Test
    public void privacyPolicyAndTermsFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.text_privacy_policy).performClick();
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("Privacy Policy", page.getSupportActionBar().getTitle().toString());
        WebView web = (WebView) page.findViewById(R.id.web_details);
        // The page is fetched and then loaded as data with a base URL, so the test waits for that
        // call instead of a URL load.
        waitFor("privacy policy", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Privacy Policy</h1>"));

        // a portal without the terms page answers with an error
        Path data = Files.createTempDirectory("pages");
        // Only the user and record data are copied, so sign-in and records keep working while
        // pages.json holds an empty object.
        for (String name : new String[]{"users.json", "records.json"}) {
            Files.copy(Paths.get("stubs", "data", name), data.resolve(name));
        }
        Files.writeString(data.resolve("pages.json"), "{}");
        // A second server serves the reduced data and is stopped at the end of the test.
        StandInServer bare = new StandInServer(data);
        StandIn.pointAppAt(RuntimeEnvironment.getApplication(), bare);
        login.findViewById(R.id.text_terms_of_service).performClick();
        page = Robolectric.buildActivity(WebActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("Terms of Service", page.getSupportActionBar().getTitle().toString());
        // A missing page ends with an error dialog instead of a blank page.
        waitForDialog("Page not found");
        bare.stop();
    }
}

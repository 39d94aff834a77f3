/*
 * Exercises the catalogue screens against the stub data: lab tests, branches and news as tabs of
 * MainActivity, and doctors in their own activity. Each test reads list contents through the
 * adapter's items and row views through the laid-out children. It types into the search fields and
 * checks paging, filtering, cancelling, pull-to-refresh and the detail screens each row opens.
 * Expected names and counts come from the stub data.
 */
package com.telrenor.hiprecision;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrenor.hiprecision.activities.BranchViewActivity;
import com.telrenor.hiprecision.activities.DoctorsActivity;
import com.telrenor.hiprecision.activities.MainActivity;
import com.telrenor.hiprecision.activities.NewMainActivity;
import com.telrenor.hiprecision.activities.TopicsDetailedActivity;
import com.telrenor.hiprecision.api.model.Branch;
import com.telrenor.hiprecision.api.model.CategorizedService;
import com.telrenor.hiprecision.api.model.Doctor;
import com.telrenor.hiprecision.api.model.NewsContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 1200dp tall screen lays out enough rows for rowOf, which searches only the children currently
 * on screen.
 */
@Config(qualifiers = "w400dp-h1200dp")
public class CatalogTest extends AppTestCase {
    /** Latitude first, as geo URIs take it. */
    private static final String QUEZON_MAP = "geo:14.6321,121.0270?q=14.6321,121.0270(Quezon Avenue Branch)";
    private MainActivity main;

    /**
     * The menu extra picks the tab; waiting for more than one name means the first load has
     * arrived.
     */
    private ListView openTab(int menu, int listId) {
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(NewMainActivity.KEY_EXTRA_MENUTYPE, menu)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pull-to-refresh wrapper holds the real ListView, whose adapter also counts header
        // rows.
        ListView list = ((PullToRefreshListView) main.findViewById(listId)).getRefreshableView();
        waitFor("list", () -> names(list).size() > 1);
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Items of other types, such as header rows, add nothing, so the result is the data rows
        // in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CategorizedService) names.add(((CategorizedService) item).name);
            if (item instanceof Branch) names.add(((Branch) item).name);
            if (item instanceof Doctor) names.add(((Doctor) item).name);
            if (item instanceof NewsContent) names.add(((NewsContent) item).title);
        }
        return names;
    }

    private static View rowOf(ListView list, int textId, String text) {
        // Throws instead of returning null, so a missing or off-screen row fails at the lookup.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = (TextView) list.getChildAt(i).findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void search(EditText edit, String keyword) {
        edit.setText(keyword);
        // A single Enter key-down follows the text; the doctors test instead relies on setText
        // alone.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void assertNothingShown(boolean shown) {
        // text_nothing must be VISIBLE when shown is true and GONE otherwise, never INVISIBLE.
        assertEquals(shown ? View.VISIBLE : View.GONE, main.findViewById(R.id.text_nothing).getVisibility());
    }

    @Test
    public void labTestsPageSearchCancelAndExpand() {
        ListView list = openTab(2, R.id.list_services);
        // The first page holds 10 tests, and the loaded names are also stored where
        // SessionStore.restoreHPServices reads them.
        assertEquals(10, names(list).size());
        assertTrue(SessionStore.restoreHPServices(main).contains("Complete Blood Count"));

        PullToRefreshListView services = (PullToRefreshListView) main.findViewById(R.id.list_services);
        // Reporting every item visible from row 0, then an idle scroll state, signals the end of
        // the list; the next page then loads and brings the count to 14.
        services.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        services.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("second page", () -> names(list).size() == 14);

        EditText edit = (EditText) main.findViewById(R.id.edit_search_lab_test);
        search(edit, "blood");
        waitFor("matches", () -> names(list).equals(List.of("Complete Blood Count", "Fasting Blood Sugar", "Blood Typing", "Blood Urea Nitrogen")));
        search(edit, "zzz");
        // A keyword with no match is answered with this dialog.
        waitForDialog("No lab test found");
        main.findViewById(R.id.button_search_lab_test_cancel).performClick();
        // Cancel restores all 14 loaded tests, not just the first page.
        assertEquals(14, names(list).size());

        // The looper is idled first so the rows are laid out before the click.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the row's header opens its bottom panel.
        rowOf(list, R.id.text_services, "Fasting Blood Sugar").findViewById(R.id.layout_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = rowOf(list, R.id.text_services, "Fasting Blood Sugar");
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_bottom).getVisibility());
        // bound again, as the next page does, the open row stays open
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // animate runs the panel animation to its end, so a collapse caused by the rebind would
        // show here as GONE.
        animate(list);
        row = rowOf(list, R.id.text_services, "Fasting Blood Sugar");
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals("Fast 8-10 hours", ((TextView) row.findViewById(R.id.text_patient_instruction)).getText().toString());
    }

    @Test
    public void branchesListSearchCancelAndRefresh() {
        ListView list = openTab(3, R.id.list_data);
        assertEquals(List.of("Quezon Avenue Branch", "Cebu Branch", "Makati Clinic"), names(list));
        View quezon = rowOf(list, R.id.text_branch_name, "Quezon Avenue Branch");
        // The contact numbers are joined with " / " after a leading space.
        assertEquals(" 0917-000-1111 / (02) 8111-0001 / (02) 8111-0002",
                ((TextView) quezon.findViewById(R.id.text_contacts)).getText().toString());
        View cebu = rowOf(list, R.id.text_branch_name, "Cebu Branch");
        // Photos load asynchronously, so the test waits for Cebu's image.
        waitFor("branch photo", () -> ((ImageView) cebu.findViewById(R.id.image_branch_pic)).getDrawable() != null);
        // a row view used again for a branch without photos shows none
        View recycled = list.getAdapter().getView(list.getHeaderViewsCount() + names(list).indexOf("Makati Clinic"), cebu, list);
        assertEquals("Makati Clinic", ((TextView) recycled.findViewById(R.id.text_branch_name)).getText().toString());
        assertNull(((ImageView) recycled.findViewById(R.id.image_branch_pic)).getDrawable());

        EditText edit = (EditText) main.findViewById(R.id.edit_search_branches);
        // An upper-case keyword still matches, so the branch search ignores case.
        search(edit, "CEBU");
        assertEquals(List.of("Cebu Branch"), names(list));
        search(edit, "zzz");
        // No match empties the list and shows text_nothing; cancel brings back all three branches
        // and hides it.
        assertTrue(names(list).isEmpty());
        assertNothingShown(true);
        main.findViewById(R.id.button_search_branches_cancel).performClick();
        assertEquals(3, names(list).size());
        assertNothingShown(false);

        // Compares by identity. A reload replaces the Branch objects, so a new first element shows
        // that the refresh ran.
        Branch before = Shared.branches.get(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(main.findViewById(R.id.list_data));
        waitFor("reloaded branches", () -> !Shared.branches.isEmpty() && Shared.branches.get(0) != before);
    }

    @Test
    public void branchDetailMapAndNoLocation() {
        ListView list = openTab(3, R.id.list_data);
        // The branch without coordinates only shows a toast from its map button.
        rowOf(list, R.id.text_branch_name, "Makati Clinic").findViewById(R.id.layout_branches_button).performClick();
        assertEquals("No location availabe", ShadowToast.getTextOfLatestToast());
        rowOf(list, R.id.text_branch_name, "Quezon Avenue Branch").findViewById(R.id.layout_branches_button).performClick();
        // The other branch's button starts an activity whose data is the geo URI in QUEZON_MAP.
        assertEquals(QUEZON_MAP, shadowOf(main).getNextStartedActivity().getData().toString());

        rowOf(list, R.id.text_branch_name, "Quezon Avenue Branch").findViewById(R.id.layout_main).performClick();
        // Robolectric records the started intent without launching it, so the detail activity is
        // built from that intent here.
        Intent started = shadowOf(main).getNextStartedActivity();
        BranchViewActivity detail = Robolectric.buildActivity(BranchViewActivity.class, started).setup().get();
        assertEquals("Quezon Avenue Branch", ((TextView) detail.findViewById(R.id.text_branch_name)).getText().toString());
        assertEquals("Mon-Sat 6:00AM-5:00PM", ((TextView) detail.findViewById(R.id.text_branch_office_hours)).getText().toString());
        assertEquals("Laboratory, X-ray, ECG", ((TextView) detail.findViewById(R.id.text_branch_services)).getText().toString());
        // Only the last number is checked in the detail's contacts.
        assertTrue(((TextView) detail.findViewById(R.id.text_branch_contacts)).getText().toString().contains("(02) 8111-0002"));

        detail.findViewById(R.id.layout_view_map).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(QUEZON_MAP, map.getData().toString());
        detail.findViewById(R.id.layout_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void doctorsFilterLiveCancelAndRefresh() {
        DoctorsActivity doctors = Robolectric.buildActivity(DoctorsActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) doctors.findViewById(R.id.list_data)).getRefreshableView();
        // Doctors open in their own activity, not as a MainActivity tab, and the stub data has
        // three of them.
        waitFor("doctors", () -> names(list).size() == 3);

        // The search field sits in a list header, so it is found through the list.
        EditText edit = (EditText) list.findViewById(R.id.edit_search);
        // Filtering runs on each text change without Enter and matches fields besides the name:
        // neither query appears in the names it returns.
        edit.setText("cebu");
        assertEquals(List.of("Dr. Ben Lim"), names(list));
        edit.setText("pediatrics");
        assertEquals(List.of("Dr. Carla Diaz"), names(list));
        edit.setText("zzz");
        assertEquals(View.VISIBLE, doctors.findViewById(R.id.text_nothing).getVisibility());
        // The cancel control is also in the list header.
        list.findViewById(R.id.layout_cancel).performClick();
        assertEquals(3, names(list).size());

        Doctor before = Shared.doctors.get(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(doctors.findViewById(R.id.list_data));
        // The refresh is again detected by the first Doctor being a new object.
        waitFor("reloaded doctors", () -> Shared.doctors.get(0) != before);
    }

    @Test
    public void newsSearchCancelAndDetail() {
        ListView list = openTab(4, R.id.list_data);
        // Three news items load, and each row shows a title and a description.
        assertEquals(3, names(list).size());
        View flu = rowOf(list, R.id.text_title, "Flu season reminders");
        assertEquals("Vaccines are available at every branch", ((TextView) flu.findViewById(R.id.text_description)).getText().toString());

        EditText edit = (EditText) main.findViewById(R.id.edit_search_topics);
        search(edit, "flu");
        assertEquals(List.of("Flu season reminders"), names(list));
        main.findViewById(R.id.button_search_topics_cancel).performClick();
        assertEquals(3, names(list).size());

        shadowOf(Looper.getMainLooper()).idle();
        // The click starts TopicsDetailedActivity, which is built here from the started intent.
        rowOf(list, R.id.text_title, "Flu season reminders").findViewById(R.id.layout_list_item).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        TopicsDetailedActivity detail = Robolectric.buildActivity(TopicsDetailedActivity.class, started).setup().get();
        // The content is read from the HTML last passed to loadDataWithBaseURL, because
        // Robolectric's WebView renders nothing.
        String html = shadowOf((android.webkit.WebView) detail.findViewById(R.id.web_details)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h2>Flu</h2>"));
    }
}

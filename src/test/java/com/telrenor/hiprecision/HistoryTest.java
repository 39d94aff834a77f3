/*
 * Tests the signed-in results history screen of MainActivity under Robolectric: paging and
 * pull-to-refresh of the record list, the date-range pickers, sort order, expandable rows, the
 * detail pager, PDF download, view and mail, and the cumulative table. Most tests begin with
 * openHistory, which signs in, builds the activity on menu type 1 and waits for the first page. It
 * stores the controller, activity and feed in fields that the test body reads afterwards. After a
 * click that opens a dialog or starts loading, the test idles the main looper's shadow so posted
 * work runs, and results that come later are awaited with waitFor or waitForDialog. Robolectric
 * records started activities without launching them, so tests take the captured intent and build
 * the next activity from it themselves.
 */
package com.telrenor.hiprecision;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrenor.hiprecision.activities.CumulativeActivity;
import com.telrenor.hiprecision.activities.MainActivity;
import com.telrenor.hiprecision.activities.NewMainActivity;
import com.telrenor.hiprecision.activities.ResultsDetailedActivity;
import com.telrenor.hiprecision.api.model.Cumulative;
import com.telrenor.hiprecision.model.events.GetPdfData;
import com.telrenor.hiprecision.model.events.OpenPdf;
import com.telrenor.hiprecision.standin.StandInServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall window gives rowOf room to find the first page's rows, since it only searches views the
 * list has laid out as children.
 */
@Config(qualifiers = "w400dp-h1200dp")
public class HistoryTest extends AppTestCase {
    /**
     * Dialog text that the PDF tests wait for when fetching the file fails.
     */
    private static final String DOWNLOAD_FAILED = "Some error occured. Press back and try again.";
    /**
     * The fields are set by openHistory and are only meaningful after it has run in the current
     * test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private PullToRefreshListView feed;

    /**
     * Builds the screen on menu type 1, the same value LoginTest expects after a successful
     * results login. It then waits until the adapter holds more than one item.
     */
    private ListView openHistory() {
        signIn();
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(NewMainActivity.KEY_EXTRA_MENUTYPE, 1)).setup();
        main = controller.get();
        // Runs the work that setup posted to the main looper, so the first load can begin before
        // the wait.
        shadowOf(Looper.getMainLooper()).idle();
        feed = (PullToRefreshListView) main.findViewById(R.id.list_feed);
        // The pull-to-refresh view wraps a plain ListView, and the tests query that inner list's
        // adapter.
        ListView list = feed.getRefreshableView();
        waitFor("first page", () -> list.getAdapter().getCount() > 1);
        return list;
    }

    /**
     * Returns lab numbers in adapter order and skips any entry that is not a Cumulative, such as
     * wrapper header or footer items. An empty list means no records are loaded.
     */
    private static List<String> labNos(ListView list) {
        List<String> labNos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Cumulative) {
                labNos.add(((Cumulative) item).labNo);
            }
        }
        return labNos;
    }

    @Test
    public void listPagesNewestFirstAndRefreshes() {
        // the dates are read the same whatever the device's language
        Locale.setDefault(Locale.KOREA);
        ListView list = openHistory();
        // The first page holds four records, with the newest lab number first.
        assertEquals(List.of("L-26021", "L-25140", "L-25012", "L-24107"), labNos(list));
        // A null message means no error dialog appeared while loading.
        assertNull(dialogMessage());

        ((AbsListView.OnScrollListener) feed).onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        ((AbsListView.OnScrollListener) feed).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A scroll that reaches the last item, followed by the idle state, makes the feed ask for
        // the next page. Its two records are appended, so the count goes from 4 to 6.
        waitFor("second page", () -> labNos(list).size() == 6);
        // The older page goes after the first page, at positions 4 and 5.
        assertEquals(List.of("L-24001", "L-23055"), labNos(list).subList(4, 6));

        pull(feed);
        // A pull-to-refresh drops the appended page and reloads only the first page, so the count
        // falls back from 6 to 4.
        waitFor("refreshed first page", () -> labNos(list).size() == 4);
    }

    @Test
    public void datePickersSetTheRangeAndReload() {
        ListView list = openHistory();
        TextView start = (TextView) main.findViewById(R.id.text_start_time);
        TextView end = (TextView) main.findViewById(R.id.text_end_time);

        start.performClick();
        // Idling lets the click's posted work show the DatePickerDialog that getLatestDialog then
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The maximum date must be later than now minus 86,400,000 ms (24 × 60 × 60 × 1000, one
        // day), so the current day can still be chosen.
        assertTrue(picker.getDatePicker().getMaxDate() > System.currentTimeMillis() - 86400000L);
        // DatePicker months are zero-based, so 0 is the first month. The field shows
        // month/day/year with two-digit month and day.
        picker.updateDate(2024, 0, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor("start date", () -> "01/01/2024".equals(start.getText().toString()));

        end.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Date.getYear counts from 1900, so adding 1900 gives the calendar year. The end picker's
        // minimum follows the chosen start year.
        assertEquals(2024, new java.util.Date(picker.getDatePicker().getMinDate()).getYear() + 1900);
        // Month index 11 is the twelfth month, so the range covers the whole year. Only two
        // records fall inside it.
        picker.updateDate(2024, 11, 31);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor("records of 2024", () -> labNos(list).equals(List.of("L-24107", "L-24001")));
        assertEquals("12/31/2024", end.getText().toString());

        // the end day stays in the range when only the start changes
        pick(end, 2024, 7, 22);
        // Month index 7 is the eighth month. Narrowing the end still keeps both records of that
        // year.
        waitFor("records up to 08/22/2024", () -> labNos(list).equals(List.of("L-24107", "L-24001")));
        pick(start, 2024, 1, 10);
        waitFor("records from 02/10/2024", () -> "02/10/2024".equals(start.getText().toString()));
        // Moving the start to month index 1, the second month, keeps the earlier end and the same
        // two records.
        waitFor("records from 02/10/2024 to 08/22/2024", () -> labNos(list).equals(List.of("L-24107", "L-24001")));
    }

    /**
     * Opens a field's picker, sets the date with a zero-based month and confirms. The click must
     * open a DatePickerDialog, because the newest dialog is cast to one.
     */
    private static void pick(TextView field, int year, int month, int day) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void openDatePickerOutlivesRotation() {
        openHistory();
        main.findViewById(R.id.text_start_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one from saved state, as a rotation
        // does.
        main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The start picker opens three years before the current year, and that year must come
        // through the recreation.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 3, picker.getDatePicker().getYear());
    }

    @Test
    public void orderDialogReversesOnce() {
        ListView list = openHistory();
        TextView order = (TextView) main.findViewById(R.id.edit_order);
        order.performClick();
        // Choosing ascending reverses the four newest-first records, so the oldest of the first
        // page leads.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ascending).performClick();
        assertEquals("--Ascending--", order.getText().toString());
        assertEquals("L-24107", labNos(list).get(0));
        // the older page joins the list in the same order
        ((AbsListView.OnScrollListener) feed).onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        ((AbsListView.OnScrollListener) feed).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The next page is requested with the same scroll as in listPagesNewestFirstAndRefreshes.
        waitFor("second page", () -> labNos(list).size() == 6);
        // All six records are in ascending order, so the older page is merged into the order
        // rather than appended newest first.
        assertEquals(List.of("L-23055", "L-24001", "L-24107", "L-25012", "L-25140", "L-26021"), labNos(list));
        order.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ascending).performClick();
        // Choosing ascending a second time leaves the list as it is instead of reversing it again.
        assertEquals("L-23055", labNos(list).get(0));
        order.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_descending).performClick();
        assertEquals("--Descending--", order.getText().toString());
        // Descending puts the newest record first again.
        assertEquals("L-26021", labNos(list).get(0));
    }

    /** The shown row of a record; rows move as the list scrolls to an expanded one. */
    private static View rowOf(ListView list, String labNo) {
        // Only rows currently laid out are searched. A child without a text_id view, such as a
        // list header, is skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView id = (TextView) list.getChildAt(i).findViewById(R.id.text_id);
            if (id != null && labNo.equals(id.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when the record's row is not laid out.
        throw new AssertionError("no row for " + labNo);
    }

    @Test
    public void headerTapExpandsOnlyThatRow() {
        ListView list = openHistory();
        rowOf(list, "L-25140").findViewById(R.id.layout_header).performClick();
        // Runs the posted expand work before the panel's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, rowOf(list, "L-25140").findViewById(R.id.layout_bottom).getVisibility());
        // Tapping a second header must close the first panel, so at most one row is expanded at a
        // time.
        rowOf(list, "L-25012").findViewById(R.id.layout_header).performClick();
        // The row is looked up again after animating because the list may scroll and move rows
        // toward the expanded one.
        animate(list);
        assertEquals(View.GONE, rowOf(list, "L-25140").findViewById(R.id.layout_bottom).getVisibility());
        assertEquals(View.VISIBLE, rowOf(list, "L-25012").findViewById(R.id.layout_bottom).getVisibility());

        // rows bound again, as a refresh does, keep the open panel open until its header is tapped
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        animate(list);
        // Rebinding the rows must not reset the expanded state, which is kept apart from the
        // recycled views.
        assertEquals(View.VISIBLE, rowOf(list, "L-25012").findViewById(R.id.layout_bottom).getVisibility());
        rowOf(list, "L-25012").findViewById(R.id.layout_header).performClick();
        animate(list);
        // A second tap on the open header closes it.
        assertEquals(View.GONE, rowOf(list, "L-25012").findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void userNotFoundLogsOutOfResults() {
        openHistory();
        // Saving a stale password for the session makes the next request fail to match the user on
        // the server.
        SessionStore.save(main, "maria", "stale");
        pull(feed);
        waitForDialog("Data not in sync with server");
        // Confirming the dialog clears the signed-in user and closes the results screen.
        confirm();
        assertNull(Shared.user);
        assertTrue(main.isFinishing());
    }

    /**
     * Finds the pager page whose fragment shows the lab number. Null entries and fragments without
     * a view are skipped.
     */
    private static View page(ResultsDetailedActivity detail, String labNo) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getView() != null
                    && labNo.equals(((TextView) fragment.getView().findViewById(R.id.text_lab_number)).getText().toString())) {
                return fragment.getView();
            }
        }
        // Fails the test when no created page shows that record.
        throw new AssertionError("no page for " + labNo);
    }

    /**
     * A flag counts as showing an arrow only when its drawable is a BitmapDrawable with a bitmap.
     * A null or other drawable counts as none.
     */
    private static boolean hasArrow(View flag) {
        Drawable drawable = ((ImageView) flag).getDrawable();
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null;
    }

    /**
     * Builds a fresh row with no view to recycle, so the check works whether or not the list has
     * laid out any children.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void detailPagesShowHeaderResultsAndUnits() {
        ListView list = openHistory();
        // Tapping the results area of a row starts ResultsDetailedActivity for that record.
        rowOf(list, "L-25140").findViewById(R.id.layout_results).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultsDetailedActivity.class.getName(), started.getComponent().getClassName());
        // The detail screen is built from the captured intent, because Robolectric only records
        // the start.
        ResultsDetailedActivity detail = Robolectric.buildActivity(ResultsDetailedActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View page = page(detail, "L-25140");
        assertEquals("P1001", ((TextView) page.findViewById(R.id.text_label_result_number)).getText().toString());
        // The date shows month/day/year followed by a 12-hour time with AM or PM.
        assertEquals("09/30/2025 03:20PM", ((TextView) page.findViewById(R.id.text_date)).getText().toString());
        assertEquals("Maria Santos", ((TextView) page.findViewById(R.id.text_name)).getText().toString());
        assertEquals("Female", ((TextView) page.findViewById(R.id.text_gender)).getText().toString());
        ListView results = (ListView) page.findViewById(R.id.list_results_detailed);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Glucose (FBS) (mmol/L)", ((TextView) row(results, 0).findViewById(R.id.text_test_name)).getText().toString());
        // The first result shows its group header and the second hides its own.
        assertEquals(View.VISIBLE, row(results, 0).findViewById(R.id.layout_header).getVisibility());
        assertEquals(View.GONE, row(results, 1).findViewById(R.id.layout_header).getVisibility());
        // Only the second result sets a bitmap on its first flag, and neither of its flag slots is
        // otherwise filled.
        assertTrue(hasArrow(row(results, 1).findViewById(R.id.image_flag_first)));
        assertFalse(hasArrow(row(results, 1).findViewById(R.id.image_flag_second)));
        assertFalse(hasArrow(row(results, 0).findViewById(R.id.image_flag_first)));

        ((CompoundButton) page.findViewById(R.id.switch_unit)).setChecked(true);
        // With the unit switch checked, the result, range and unit label of the same row change to
        // mg/dL.
        assertEquals("94", ((TextView) row(results, 0).findViewById(R.id.text_result)).getText().toString());
        assertEquals("70-110", ((TextView) row(results, 0).findViewById(R.id.text_ranges)).getText().toString());
        assertEquals("Glucose (FBS) (mg/dL)", ((TextView) row(results, 0).findViewById(R.id.text_test_name)).getText().toString());

        // The pager is the first child of the content view.
        ViewPager pager = (ViewPager) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        // The tapped record sits at adapter index 1 in the newest-first list, so the pager opens
        // on page 1.
        assertEquals(1, pager.getCurrentItem());
        // Page 2 is the next record in list order, which must also have its two results.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView next = (ListView) page(detail, "L-25012").findViewById(R.id.list_results_detailed);
        assertEquals(2, next.getAdapter().getCount());
    }

    @Test
    public void pdfFromTheListIsDownloadedOnceThenOpened() {
        ListView list = openHistory();
        // The downloaded file is named after the lab number inside the public Downloads directory.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "L-26021.pdf");
        // Deleting the file first forces the tap to download it instead of opening an existing
        // copy.
        pdf.delete();
        rowOf(list, "L-26021").findViewById(R.id.layout_view_pdf).performClick();
        waitFor("pdf opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is handed to a viewer as an ACTION_VIEW intent with the PDF MIME type.
        assertEquals("application/pdf", view.getType());
        assertTrue(pdf.length() > 0);

        // The modification time is kept to prove that the second tap reuses the file.
        long downloaded = pdf.lastModified();
        rowOf(list, "L-26021").findViewById(R.id.layout_view_pdf).performClick();
        // No waitFor is needed here because the file already exists and the viewer starts at once.
        // An unchanged modification time shows it was not downloaded again.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(downloaded, pdf.lastModified());
    }

    /** Stops the stand-in once the PDF's address has come, before the app downloads the file. */
    public static class StopAfterPdfAddress {
        private final StandInServer server;

        public StopAfterPdfAddress(StandInServer server) {
            this.server = server;
        }

        /**
         * EventBus calls methods named onEvent with the matching event type, so this runs when
         * GetPdfData is posted.
         */
        public void onEvent(GetPdfData result) {
            server.stop();
        }
    }

    @Test
    public void pdfFailuresFromTheListCloseTheLoader() {
        ListView list = openHistory();
        // A record with a lab number the server has no result for.
        Cumulative unknown = new Cumulative();
        unknown.labNo = "L-00000";
        // Posting OpenPdf directly follows the same path as a row's PDF tap.
        EventBus.getDefault().post(new OpenPdf(unknown));
        waitForDialog("No result found");
        // The loading indicator must be dismissed when the lookup finds nothing.
        assertFalse(loaderShown());

        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "L-26021.pdf");
        pdf.delete();
        // Priority 1 delivers events to this subscriber before any subscriber at the default
        // priority 0. The server therefore stops before the app's handler fetches the file.
        EventBus.getDefault().register(new StopAfterPdfAddress(server), 1);
        rowOf(list, "L-26021").findViewById(R.id.layout_view_pdf).performClick();
        waitForDialog(DOWNLOAD_FAILED);
        assertFalse(loaderShown());
        // A failed download must not leave a partial file behind.
        assertFalse(pdf.exists());
    }

    @Test
    public void pdfFromTheDetailPageIsViewedMailedAndDownloaded() {
        ListView list = openHistory();
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "L-25140.pdf");
        pdf.delete();
        // Tapping the results area opens the detail screen, and the test builds it from the
        // captured intent.
        rowOf(list, "L-25140").findViewById(R.id.layout_results).performClick();
        ResultsDetailedActivity detail = Robolectric.buildActivity(ResultsDetailedActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = page(detail, "L-25140");

        page.findViewById(R.id.layout_view_pdf_detailed).performClick();
        waitFor("pdf opened", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer intent points at the file just saved in Downloads.
        assertEquals(pdf.getPath(), view.getData().getPath());
        // PDF files begin with the bytes "%PDF", which shows the saved file is the document
        // itself.
        assertTrue(new String(readAll(pdf)).startsWith("%PDF"));

        page.findViewById(R.id.layout_email_detailed).performClick();
        // The mail tap starts a chooser, and the chooser wraps the ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(pdf.getPath(), ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        page.findViewById(R.id.layout_download).performClick();
        // The file already exists from the view step, so the message appears at once without a
        // wait.
        assertEquals("File downloaded at Download/L-25140.pdf", dialogMessage());

        // Deleting the file and stopping the server forces the next download to fetch it and fail.
        assertTrue(pdf.delete());
        server.stop();
        page.findViewById(R.id.layout_download).performClick();
        waitForDialog(DOWNLOAD_FAILED);
        assertFalse(pdf.exists());
    }

    /**
     * Turns an IOException into an AssertionError so a read failure fails the test.
     */
    private static byte[] readAll(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cumulativeTableShowsTheNewestFiveRecordsByGroup() {
        openHistory();
        // Tapping the cumulative tile starts CumulativeActivity.
        main.findViewById(R.id.layout_cumulative).performClick();
        assertEquals(CumulativeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The records reach CumulativeActivity through its static labResults list, in the order
        // the history list showed them.
        assertEquals(List.of("L-26021", "L-25140", "L-25012", "L-24107"),
                CumulativeActivity.labResults.stream().map(c -> c.labNo).collect(java.util.stream.Collectors.toList()));

        // The activity is built without an intent because it reads the static list that was just
        // filled.
        CumulativeActivity table = Robolectric.buildActivity(CumulativeActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        // Only visible, non-empty texts are gathered, in view-tree order.
        collectTexts(table.findViewById(R.id.table_view), texts);
        // column headers R1..R4 with dates and lab numbers; rows by group in first-seen order
        assertTrue(texts.containsAll(List.of("R1", "02/02/2026", "L-26021", "R4", "08/22/2024", "L-24107")));
        // The view-tree order of group names shows which group's rows come first.
        assertTrue(texts.indexOf("HEMATOLOGY") < texts.indexOf("URINALYSIS"));
        assertTrue(texts.contains("WBC (x10^9/L)"));
        assertTrue(texts.containsAll(List.of("12.4", "3.3", "2.9", "131", "125")));

        // two labs spell one test in other letter cases: each value stands in its own column
        CumulativeActivity.labResults = new ArrayList<>();
        // Gson parses leniently, so single quotes and unquoted keys are read.
        for (String record : new String[]{"{labNo: 'L-1', results: [{testGroup: 'CHEMISTRY', testName: 'HbA1c', result: '5.9'}]}",
                "{labNo: 'L-2', results: [{testGroup: 'CHEMISTRY', testName: 'HBA1C', result: '6.4'}]}"}) {
            CumulativeActivity.labResults.add(new Gson().fromJson(record, Cumulative.class));
        }
        texts.clear();
        collectTexts(Robolectric.buildActivity(CumulativeActivity.class).setup().get().findViewById(R.id.table_view), texts);
        // Both values must be shown, so tests whose names differ only by letter case stay in
        // separate columns.
        assertTrue(texts.containsAll(List.of("5.9", "6.4")));
    }

    /**
     * Walks the tree depth-first and adds a TextView's text only when the view is shown and not
     * empty. Other ViewGroups are searched through their children, in child order.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Checks the report list screen's two tabs. The pending tab lists reports queued in Paper and
 * opens each one in the form. The completed tab loads previous reports from the server, reformats
 * their dates and times, and opens a row as a filled form. A third test takes the completed tab
 * through a server error and a network failure with a Retry snackbar. It also covers a reply that
 * arrives after the activity is destroyed.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.myequipmentchecker.R;
import com.app.myequipmentchecker.model.DataModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class ReportListTest {

    /**
     * Reads a text view by child index, so only rows that are currently laid out can be read.
     */
    private static String text(RecyclerView rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void pendingTabListsQueuedReportsAndEachOpensItsForm() {
        // Two queued reports with ids 1 and 2, each with one ticked cause.
        Paper.book().write("dbkey", new ArrayList<>(Arrays.asList(report("1", "Accident", null, false, "Fatigue"), report("2", "Incident", null, false, "Lighting"))));
        ReportList reports = start(ReportList.class, null);
        RecyclerView rows = reports.findViewById(R.id.recyclerView_pendingData);
        assertEquals(2, rows.getChildCount());
        assertEquals("Report-Type : Incident", text(rows, 1, R.id.txtReportType));
        // Rows are clicked from last to first; each click must open the form with that row's
        // report, matched by id and by the causes JSON.
        for (int i = 1; i >= 0; i--) {
            rows.getChildAt(i).performClick();
            Intent form = started(reports);
            DataModel opened = form.getParcelableExtra("dataModelObj");
            assertEquals(TabActivity.class.getName(), form.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), opened.getId());
            // For i equal to 0 the expected causes are [{"text":"Fatigue","checkbox":true}].
            assertEquals("[{\"text\":\"" + (i == 0 ? "Fatigue" : "Lighting") + "\",\"checkbox\":true}]", opened.getCauses());
        }
    }

    @Test
    public void completedTabListsPreviousReportsAndARowOpensTheFormFilled() throws Exception {
        // One previous report, with year-month-day dates, a 24-hour time, one cause and one
        // picture.
        reply("previous_report", "1", "", "{\"report_type\":\"Incident\",\"created_date\":\"2026-12-01 09:30:00\",\"date_of_event\":\"2026-11-30\","
                + "\"location\":\"York\",\"what_risk\":\"Spill\",\"time_of_event\":\"14:05\",\"event_describe\":\"Oil\",\"witnesses_name\":\"Dee\","
                + "\"immediate_action\":\"Cleaned\",\"other_reason\":\"None\",\"causes\":[{\"causes\":\"Fatigue\"}],\"pic\":[{\"full_pic\":\"http://pics/1.jpg\"}]}");
        prefs().edit().putString("user_fk", "5").commit();
        ReportList reports = start(ReportList.class, null);
        ((ViewPager) reports.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView rows = reports.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 1);
        assertTrue(requests("previous_report").get(0).getPath().endsWith("user_id=5"));
        assertEquals("Report-Type : Incident", text(rows, 0, R.id.txtReportType));
        // created_date 2026-12-01 09:30:00 must show as date 01-12-2026 and time 09:30.
        assertEquals("Date : 01-12-2026", text(rows, 0, R.id.txtCreatedDate));
        assertEquals("Time : 09:30", text(rows, 0, R.id.txtCreatedTime));
        rows.getChildAt(0).performClick();
        TabActivity form = start(TabActivity.class, started(reports));
        assertTrue(((RadioButton) form.findViewById(R.id.rbIncident)).isChecked());
        assertEquals("30-11-2026", ((EditText) form.findViewById(R.id.edtDate)).getText().toString());
        // time_of_event 14:05 must show in 12-hour form as 02:05 PM, and date_of_event 2026-11-30
        // as 30-11-2026.
        assertEquals("02:05 PM", ((EditText) form.findViewById(R.id.edtTime)).getText().toString());
        assertEquals("York", ((EditText) form.findViewById(R.id.edtLocation)).getText().toString());
        DataModel opened = form.getIntent().getParcelableExtra("dataModelObj");
        // full_pic becomes the image name, and each cause's "causes" text becomes the check-list
        // text.
        assertEquals("http://pics/1.jpg", opened.getImageList().get(0).getName());
        assertEquals("Fatigue", opened.getCheckList().get(0).getText());
    }

    @Test
    public void completedTabOnServerErrorOnNoNetworkAndAfterLeaving() throws Exception {
        // Built through a controller so the activity can be paused, stopped and destroyed later.
        ActivityController<ReportList> controller = Robolectric.buildActivity(ReportList.class).setup();
        ReportList reports = controller.get();
        ViewPager pager = reports.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // No reply is set for previous_report, so the first load ends in the server-error toast.
        waitFor(() -> "Server Error. Try Again Later !!".equals(ShadowToast.getTextOfLatestToast()));
        offline();
        fail("previous_report");
        // Leaving the tab and coming back reloads it, this time down the offline failure path.
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        waitFor(() -> "Network Not Available !! ".equals(snackbar(reports)));
        assertEquals("Retry", ((TextView) snackbarAction(reports)).getText().toString());
        // Remembers the request count so the wait below can see the request made after switching
        // tabs again.
        int sent = requests("previous_report").size();
        pager.setCurrentItem(0);
        pager.setCurrentItem(1);
        // The activity is torn down while that reload is pending; the test passes if the late
        // failure is delivered without throwing.
        controller.pause().stop().destroy();
        waitFor(() -> requests("previous_report").size() > sent);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle(); // the failure arrives after the page is gone
    }
}

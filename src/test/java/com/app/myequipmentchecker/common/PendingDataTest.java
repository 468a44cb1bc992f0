package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.app.myequipmentchecker.R;
import com.app.myequipmentchecker.model.CheckListModel;
import com.app.myequipmentchecker.model.DataModel;
import com.app.myequipmentchecker.model.ModelImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class PendingDataTest {

    static DataModel queued(String id, String type, String cause) {
        return new DataModel(id, "7", "2026-12-01", "Leeds", type, "risk", "10:00", "event", "witness", "[]",
                "action", "other", new ArrayList<>(Arrays.asList(new ModelImage("", "", true, 0))),
                new ArrayList<>(Arrays.asList(new CheckListModel(cause, true))), null, false);
    }

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void tappingEachQueuedReportOpensTheFormForThatReport() {
        Paper.book().write("dbkey", new ArrayList<>(Arrays.asList(queued("1", "Accident", "Fatigue"), queued("2", "Incident", "Lighting"))));
        ReportList reports = start(ReportList.class, null);
        RecyclerView rows = reports.findViewById(R.id.recyclerView_pendingData);
        for (int i = 1; i >= 0; i--) {
            rows.getChildAt(i).performClick();
            Intent form = started(reports);
            DataModel opened = form.getParcelableExtra("dataModelObj");
            assertEquals(TabActivity.class.getName(), form.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), opened.getId());
            assertEquals("[{\"text\":\"" + (i == 0 ? "Fatigue" : "Lighting") + "\",\"checkbox\":true}]", opened.getCauses());
        }
    }
}

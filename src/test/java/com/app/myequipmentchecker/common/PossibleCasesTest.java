/*
 * Checks that Next on the possible-causes screen sends exactly the causes ticked on screen. It
 * starts from a reopened report that already has one saved cause. The three parcelables in the
 * intent carry the earlier form pages. The result is read from the "parentmodel" extra of the
 * activity that Next starts.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.app.myequipmentchecker.R;
import com.app.myequipmentchecker.model.DataModel;
import com.app.myequipmentchecker.model.ModelImage;
import com.app.myequipmentchecker.model.ParentModel;
import com.app.myequipmentchecker.model.PreviousInceptionModel;
import com.app.myequipmentchecker.model.ProfileInformationModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PossibleCasesTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Clicks a row's check box; the row must be bound, because findViewHolderForAdapterPosition
     * returns null for a row that has no view holder.
     */
    private static void tick(RecyclerView rows, int row) {
        ((CheckBox) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.chkbox)).performClick();
    }

    @Test
    public void nextSendsExactlyTheCausesTickedOnScreen() {
        String saved = RuntimeEnvironment.getApplication().getString(R.string.list3);
        // The reopened report arrives with the list3 cause already ticked.
        DataModel reopened = report("1", "Accident", null, true, saved);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PossibleCases.class)
                .putExtra("previousInceptionModelObj", new PreviousInceptionModel("Accident", "01/12/2026", "10:00 AM", "Leeds", "risk"))
                .putExtra("profileInformationModelObj", new ProfileInformationModel("event", "witness", new ArrayList<ModelImage>()))
                .putExtra("dataModelObj", reopened);
        PossibleCases cases = start(PossibleCases.class, intent);
        RecyclerView rows = cases.findViewById(R.id.recyclerView);
        // Click trace: row 0 on, row 1 on then off, row 0 off then on, so row 0 ends ticked and
        // row 1 unticked.
        tick(rows, 0);
        tick(rows, 1);
        tick(rows, 1);
        tick(rows, 0);
        tick(rows, 0);
        // Scrolling to row 17 and back rebinds the rows, so the assertion also covers ticks
        // surviving a rebind.
        rows.scrollToPosition(17);
        rows.scrollToPosition(0);
        ((EditText) cases.findViewById(R.id.edtDescribe)).setText("Stopped the machine");
        cases.findViewById(R.id.btnNext).performClick();
        ParentModel sent = started(cases).getParcelableExtra("parentmodel");
        // Expected order is list1 and then the saved list3 cause; row 1's cause is absent because
        // it ended unticked.
        assertEquals(Arrays.asList(cases.getString(R.string.list1), saved), sent.getCheckList());
    }
}

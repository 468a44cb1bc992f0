/*
 * Checks location autocomplete on the report form. Typing into the location field requests place
 * predictions, and the suggestion list fills with each prediction's description in order. The
 * reply holds two predictions, so the wait ends once the adapter holds both.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import com.app.myequipmentchecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviousInspectionsTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void typingALocationListsThePlaceSuggestions() throws Exception {
        reply("places", "{\"predictions\":[{\"description\":\"Leeds\"},{\"description\":\"Leeds Bradford Airport\"}]}");
        TabActivity tab = start(TabActivity.class, null);
        AutoCompleteTextView location = tab.findViewById(R.id.edtLocation);
        location.requestFocus();
        location.setText("Lee");
        waitFor(() -> location.getAdapter().getCount() == 2);
        assertEquals("Leeds", location.getAdapter().getItem(0));
        assertEquals("Leeds Bradford Airport", location.getAdapter().getItem(1));
        // The typed text must be sent as the input query parameter.
        assertTrue(requests("places").get(0).getPath().endsWith("?input=Lee"));
    }
}

/*
 * Tests the Kotlin helpers in UtilsKt under Robolectric, so that real EditText views can hold the
 * input. The validators are expected to return true when a field is wrong. The date and time
 * converters are expected to reformat well-formed strings and to return any string they cannot
 * parse unchanged.
 */
package com.app.myequipmentchecker.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Robolectric's application context lets an EditText be built without a device, and each call
     * makes a fresh field holding the given text.
     */
    private static EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    @Test
    public void validatorsAnswerTrueForWhatIsWrong() {
        assertTrue(UtilsKt.validateEmpty(field("")));
        // Text made only of spaces counts as empty, but a letter between spaces does not.
        assertTrue(UtilsKt.validateEmpty(field("   ")));
        assertFalse(UtilsKt.validateEmpty(field(" a ")));
        // Spaces around a valid address are accepted, while a domain with no dot, or a space where
        // the at sign belongs, is rejected.
        assertFalse(UtilsKt.validateEmailAddress(field(" ann.lee@example.co.uk ")));
        assertTrue(UtilsKt.validateEmailAddress(field("ann@example")));
        assertTrue(UtilsKt.validateEmailAddress(field("ann example.com")));
    }

    @Test
    public void convertersFormatGoodInputAndReturnUnparsableInputAsItIs() {
        assertEquals("01-12-2026", UtilsKt.DateTimetoDate("2026-12-01 09:30:00"));
        assertEquals("09:30", UtilsKt.DateTimetoTime("2026-12-01 09:30:00"));
        assertEquals("01-12-2026", UtilsKt.YMDToDMY("2026-12-01"));
        // Example: 14:05 on the 24-hour clock becomes 02:05 PM in 12-hour form.
        assertEquals("02:05 PM", UtilsKt.HMToHM("14:05"));
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from zero, so DECEMBER is 11 yet prints as 12; the time of day is
        // left as it is and plays no part in the result.
        calendar.set(2026, Calendar.DECEMBER, 1);
        assertEquals("01/12/2026", UtilsKt.calToDMY(calendar));
        // A slash-separated date, an empty string and a plain word each fail to parse, so every
        // converter must hand them back as given.
        for (String unparsable : new String[]{"01/12/2026", "", "noon"}) {
            assertEquals(unparsable, UtilsKt.DateTimetoDate(unparsable));
            assertEquals(unparsable, UtilsKt.DateTimetoTime(unparsable));
            assertEquals(unparsable, UtilsKt.YMDToDMY(unparsable));
            assertEquals(unparsable, UtilsKt.HMToHM(unparsable));
        }
    }
}

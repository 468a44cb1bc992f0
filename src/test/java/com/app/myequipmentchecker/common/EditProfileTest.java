/*
 * Checks the profile screen against the local test server. setUp stores a user id, answers
 * edit_profile with a full profile and waits until the name field is filled. The tests then check
 * that the profile loads read-only, that the edit icon unlocks the fields, that saving posts a
 * multipart update with the picked logo, and that blank or server-null fields stop a save with a
 * snackbar.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.app.myequipmentchecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    private EditProfile screen;

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    @Before
    public void setUp() throws Exception {
        reset();
        // The stored user id is what the screen sends as user_id, which the tests assert as 5.
        prefs().edit().putString("user_fk", "5").commit();
        reply("edit_profile", "1", "", "{\"name\":\"Ann\",\"email\":\"ann@example.com\",\"department\":\"Safety\",\"person_name\":\"Bob\","
                + "\"person_email\":\"bob@example.com\",\"compony_name\":\"Acme\",\"compony_logo\":\"\"}");
        screen = start(EditProfile.class, null);
        // The reply arrives asynchronously, so waitFor idles the main looper until the name field
        // shows the loaded value.
        waitFor(() -> field(R.id.edtName).getText().toString().equals("Ann"));
    }

    @Test
    public void loadsReadOnlyAndEditSavesTheProfileWithThePickedLogo() throws Exception {
        assertTrue(requests("edit_profile").get(0).getPath().endsWith("user_id=5"));
        assertEquals("Acme", field(R.id.edtCompanyName).getText().toString());
        assertFalse(field(R.id.edtName).isEnabled());
        screen.findViewById(R.id.imgEdit).performClick();
        assertTrue(field(R.id.edtName).isEnabled());
        File logo = image("logo.png");
        screen.findViewById(R.id.imgCompanyLogo).performClick();
        pick(screen, logo);
        field(R.id.edtCompanyName).setText("Acme Ltd");
        reply("update_profile", "1", "Saved", "");
        screen.findViewById(R.id.btnSave).performClick();
        // After a successful save the screen asks for the profile again, so a second edit_profile
        // request shows that the update has finished.
        waitFor(() -> requests("edit_profile").size() == 2);
        String body = body(requests("update_profile").get(0));
        // Multipart parts carry their value between a blank line and a CRLF, so this checks for a
        // user_id part and for a part whose value is the stored id.
        assertTrue(body.contains("name=\"user_id\"") && body.contains("\r\n\r\n5\r\n"));
        assertTrue(body.contains("\r\n\r\nAcme Ltd\r\n"));
        // The logo part keeps the picked file's own name.
        assertTrue(body.contains("name=\"compony_logo\"; filename=\"logo.png\""));
        assertFalse(field(R.id.edtName).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.btnSave).getVisibility());
    }

    @Test
    public void fieldsTheServerLeavesNullShowEmptyAndMustBeFilledBeforeSaving() throws Exception {
        // This second start uses a reply with a null department and no person fields, so those
        // fields show empty and the save is refused on department.
        reply("edit_profile", "1", "", "{\"name\":\"Ann\",\"email\":\"ann@example.com\",\"department\":null,\"compony_name\":\"Acme\"}");
        screen = start(EditProfile.class, null);
        waitFor(() -> field(R.id.edtName).getText().toString().equals("Ann"));
        assertEquals("", field(R.id.edtDepartment).getText().toString());
        assertEquals("", field(R.id.edtNameReciveReport).getText().toString());
        screen.findViewById(R.id.imgEdit).performClick();
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Department/Job Title Can't Be Blank !!", snackbar(screen));
    }

    @Test
    public void blankFieldIsRefusedWithoutARequest() throws Exception {
        screen.findViewById(R.id.imgEdit).performClick();
        // A lone space is refused as blank as well.
        field(R.id.edtDepartment).setText(" ");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Department/Job Title Can't Be Blank !!", snackbar(screen));
        // Gives any request that might have been sent time to reach the server before the test
        // asserts that none came.
        Thread.sleep(200);
        assertTrue(requests("update_profile").isEmpty());
    }
}

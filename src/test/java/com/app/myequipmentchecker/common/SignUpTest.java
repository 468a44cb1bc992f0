/*
 * Checks the sign-up form. Setup fills every text field. A successful registration sends each
 * field and the picked logo in one multipart request, shows the server's message and closes the
 * screen. Mismatched passwords stop at a snackbar and send nothing.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.app.myequipmentchecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private SignUp signUp;

    @Before
    public void setUp() throws Exception {
        reset();
        signUp = start(SignUp.class, null);
        // Field ids and values pair up by index, so both arrays must keep the same length and
        // order.
        int[] fields = {R.id.edtName, R.id.edtEmail, R.id.edtDepartment, R.id.edtNameReciveReport, R.id.edtEmailReciveReport, R.id.edtCompanyName};
        String[] values = {"Ann", "ann@example.com", "Safety", "Bob", "bob@example.com", "Acme"};
        for (int i = 0; i < fields.length; i++) ((EditText) signUp.findViewById(fields[i])).setText(values[i]);
    }

    @Test
    public void requestSendsTheFieldsAndThePickedLogoThenClosesOnSuccess() throws Exception {
        reply("registerUser", "1", "Request sent", "");
        signUp.findViewById(R.id.imgCompanyLogo).performClick();
        pick(signUp, image("logo.png"));
        signUp.findViewById(R.id.btnRegister).performClick();
        waitFor(signUp::isFinishing);
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
        String body = body(requests("registerUser").get(0));
        // Part names as the request sends them, including "person_name", "person_email" and
        // "compony_name".
        String[] parts = {"name", "Ann", "email", "ann@example.com", "department", "Safety", "person_name", "Bob",
                "person_email", "bob@example.com", "compony_name", "Acme"};
        for (int i = 0; i < parts.length; i += 2) {
            // Each value must be its own part, with binary transfer encoding, UTF-8 plain text and
            // a Content-Length equal to the value's length, for example 3 for "Ann". That length
            // matches the byte count only because these values are ASCII.
            assertTrue(parts[i], body.contains("name=\"" + parts[i] + "\"\r\nContent-Transfer-Encoding: binary\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + parts[i + 1].length() + "\r\n\r\n" + parts[i + 1]));
        }
        assertTrue(body.contains("name=\"compony_logo\"; filename=\"logo.png\""));
    }

    @Test
    public void passwordMismatchIsRefusedWithoutARequest() throws Exception {
        ((EditText) signUp.findViewById(R.id.edtPassword)).setText("one");
        ((EditText) signUp.findViewById(R.id.edtConfirmPassword)).setText("two");
        signUp.findViewById(R.id.btnRegister).performClick();
        assertEquals("Password And Confirm Password Doesn't Match !!", snackbar(signUp));
        // A short pause gives a request on another thread time to be recorded before the test
        // checks that none was made.
        Thread.sleep(200);
        assertTrue(requests("registerUser").isEmpty());
    }
}

/*
 * Checks the forgot-password screen. setUp fills the email field, and each test answers
 * forgotPassword with status 1 or 0 and taps submit. Success must send the email in the query and
 * close the screen, while a refusal must show the server's error_msg in a snackbar and leave the
 * screen open.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.app.myequipmentchecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private ForgotPassword screen;

    @Before
    public void setUp() throws Exception {
        reset();
        screen = start(ForgotPassword.class, null);
        ((EditText) screen.findViewById(R.id.edtEmail)).setText("ann@example.com");
    }

    @Test
    public void requestIsSentAndTheScreenClosesOnSuccess() throws Exception {
        reply("forgotPassword", "1", "Password sent", "");
        screen.findViewById(R.id.btnSubmitReport).performClick();
        // The reply lands asynchronously, so the test waits for the screen to finish before it
        // inspects the request.
        waitFor(screen::isFinishing);
        assertTrue(requests("forgotPassword").get(0).getPath().endsWith("email=ann@example.com"));
    }

    @Test
    public void refusalShowsItsMessage() throws Exception {
        reply("forgotPassword", "0", "No user with this email", "");
        screen.findViewById(R.id.btnSubmitReport).performClick();
        waitFor(() -> "No user with this email".equals(snackbar(screen)));
        assertFalse(screen.isFinishing());
    }
}

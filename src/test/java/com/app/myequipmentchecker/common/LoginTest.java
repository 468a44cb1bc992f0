/*
 * Checks the login screen against the local test server. Good credentials must send the
 * credentials in the request body, open home and store the user's id, name, email, logo and login
 * flag in preferences. A refusal must show the server's error_msg and leave the login flag unset,
 * and blank or malformed fields must be refused locally with a snackbar before any request is
 * sent.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.app.myequipmentchecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Login login;

    @Before
    public void setUp() throws Exception {
        reset();
        login = start(Login.class, null);
    }

    private void logIn(String email, String password) {
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void goodCredentialsOpenHomeAndKeepTheUser() throws Exception {
        // The reply's NAME key is upper case, and the stored userName is taken from it.
        reply("userLogin", "1", "", "{\"id\":\"5\",\"NAME\":\"Ann\",\"email\":\"ann@example.com\",\"compony_logo\":\"http://logo/a.png\"}");
        logIn("ann@example.com", "secret");
        Intent[] next = new Intent[1];
        // The intent is captured inside the condition because getNextStartedActivity removes the
        // intent it returns, so calling it again after the wait would give null.
        waitFor(() -> (next[0] = started(login)) != null);
        assertEquals(Home.class.getName(), next[0].getComponent().getClassName());
        // The form body percent-encodes the email's @ as %40.
        assertEquals("token=YOUR_API_TOKEN&email=ann%40example.com&password=secret", body(requests("userLogin").get(0)));
        // Checks that the password stays out of the URL.
        assertFalse(requests("userLogin").get(0).getPath().contains("secret"));
        assertEquals("5", prefs().getString("user_fk", null));
        assertEquals("Ann", prefs().getString("userName", null));
        assertEquals("ann@example.com", prefs().getString("userEmail", null));
        assertEquals("http://logo/a.png", prefs().getString("companyLogo", null));
        assertTrue(prefs().getBoolean("loginPref", false));
    }

    @Test
    public void refusalShowsItsMessage() throws Exception {
        reply("userLogin", "0", "Wrong email or password", "");
        logIn("ann@example.com", "bad");
        waitFor(() -> "Wrong email or password".equals(snackbar(login)));
        assertEquals(false, prefs().getBoolean("loginPref", false));
    }

    @Test
    public void blankOrBadFieldsAreRefusedWithoutARequest() throws Exception {
        logIn("", "secret");
        assertEquals("Email Address Can't Be Blank !!", snackbar(login));
        // An address with nothing after the @ fails the email format check.
        logIn("ann@", "secret");
        assertEquals("Enter Valid Email Address !!", snackbar(login));
        logIn("ann@example.com", " ");
        assertEquals("Password Can't Be Blank !!", snackbar(login));
        // Gives any stray request time to arrive before the test asserts that none was sent.
        Thread.sleep(200);
        assertTrue(requests("userLogin").isEmpty());
    }
}

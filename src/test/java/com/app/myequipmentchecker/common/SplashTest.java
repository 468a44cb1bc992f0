/*
 * Checks the splash screen's start-up call to the activation endpoint and where it goes next. It
 * opens login when logged out and home when the login preference is set. On a server error it
 * shows a toast and goes nowhere, and from the no-network snackbar a retry carries on. The launch
 * helper starts the activity from the package's launch intent and waits for the next activity it
 * starts.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private Intent launch() throws InterruptedException {
        Splash splash = start(Splash.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        // The lambda stores the intent while testing it, so the caller gets exactly the intent
        // that ended the wait.
        waitFor(() -> (next[0] = started(splash)) != null);
        return next[0];
    }

    @Test
    public void startChecksActivationThenOpensLoginWhenLoggedOut() throws Exception {
        // Here the reply is a full JSON body with status "0".
        reply("checkLoginUserActivation", "{\"status\":\"0\",\"data\":[],\"error_msg\":\"\"}");
        assertEquals(Login.class.getName(), launch().getComponent().getClassName());
        // A launch must make exactly one activation request.
        assertEquals(1, requests("checkLoginUserActivation").size());
    }

    @Test
    public void startOpensHomeWhenLoggedIn() throws Exception {
        prefs().edit().putBoolean("loginPref", true).putString("user_fk", "5").commit();
        reply("checkLoginUserActivation", "1", "", "");
        assertEquals(Home.class.getName(), launch().getComponent().getClassName());
        // The logged-in user's id 5 must be sent as user_id.
        assertTrue(requests("checkLoginUserActivation").get(0).getPath().contains("user_id=5"));
    }

    @Test
    public void serverErrorStaysWithAToast() throws Exception {
        // No reply is set, so the check ends in the server-error toast and no activity is started.
        Splash splash = start(Splash.class, null);
        waitFor(() -> "Server Error. Try Again Later !!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(splash));
    }

    @Test
    public void noNetworkOffersRetryWhichGoesOn() throws Exception {
        offline();
        fail("checkLoginUserActivation");
        Splash splash = start(Splash.class, null);
        // Reads the snackBar field of the activity directly.
        waitFor(() -> splash.snackBar.isShown());
        assertEquals("Network Not Available !! ", snackbar(splash));
        // The success reply is set before Retry is clicked, so the retried check leads to login.
        reply("checkLoginUserActivation", "0", "", "");
        ((TextView) splash.snackBar.getView().findViewById(android.support.design.R.id.snackbar_action)).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = started(splash)) != null);
        assertEquals(Login.class.getName(), next[0].getComponent().getClassName());
    }
}

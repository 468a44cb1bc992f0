/*
 * Checks the home screen with a logged-in user stored in preferences. One test confirms logout
 * through the dialog, which must empty the preferences and start the login screen. The other taps
 * each bottom button and checks which screen it starts, and that the profile button, disabled on
 * the profile screen, is enabled on home again after a restart.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.app.myequipmentchecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Kept so the test can drive home through its lifecycle after another screen has been shown.
     */
    private ActivityController<Home> controller;
    private Home home;

    @Before
    public void setUp() throws Exception {
        reset();
        prefs().edit().putBoolean("loginPref", true).putString("user_fk", "5").commit();
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        shadowOf(home).clickMenuItem(R.id.action_logout);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout clears every preference, not just the login flag.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(Login.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void bottomButtonsOpenProfileInformationAndReports() {
        home.findViewById(R.id.btnProfile).performClick();
        // Robolectric only records started intents without running them, so the profile screen is
        // launched by hand from the intent home started.
        EditProfile profile = start(EditProfile.class, started(home));
        assertFalse(profile.findViewById(R.id.btnProfile).isEnabled());
        assertTrue(profile.findViewById(R.id.btnReportList).isEnabled());
        // Takes home through stop and restart, as when the user comes back to it, before checking
        // that btnProfile is enabled again.
        controller.pause().stop().restart().start().resume();
        assertTrue(home.findViewById(R.id.btnProfile).isEnabled());
        home.findViewById(R.id.btnInformation).performClick();
        assertEquals(Information.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.btnReportList).performClick();
        assertEquals(ReportList.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.btnSendReport).performClick();
        assertEquals(TabActivity.class.getName(), started(home).getComponent().getClassName());
    }
}

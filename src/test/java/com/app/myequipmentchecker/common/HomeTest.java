package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.app.myequipmentchecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Home home;

    @Before
    public void setUp() throws Exception {
        reset();
        prefs().edit().putBoolean("loginPref", true).putString("user_fk", "5").commit();
        home = start(Home.class, null);
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        shadowOf(home).clickMenuItem(R.id.action_logout);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(Login.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void bottomButtonsOpenProfileInformationAndReports() {
        home.findViewById(R.id.btnProfile).performClick();
        assertEquals(EditProfile.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.btnInformation).performClick();
        assertEquals(Information.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.btnReportList).performClick();
        assertEquals(ReportList.class.getName(), started(home).getComponent().getClassName());
        home.findViewById(R.id.btnSendReport).performClick();
        assertEquals(TabActivity.class.getName(), started(home).getComponent().getClassName());
    }
}

package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        waitFor(() -> (next[0] = started(splash)) != null);
        return next[0];
    }

    @Test
    public void startChecksActivationThenOpensLoginWhenLoggedOut() throws Exception {
        reply("checkLoginUserActivation", "{\"status\":\"0\",\"data\":[],\"error_msg\":\"\"}");
        assertEquals(Login.class.getName(), launch().getComponent().getClassName());
        assertEquals(1, requests("checkLoginUserActivation").size());
    }
}

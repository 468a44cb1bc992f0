/*
 * Drives each camera-permission outcome through the logo picker on the sign-up screen: granted,
 * refused with another prompt allowed, and refused for good. A shared helper refuses the
 * permission, clicks the logo, checks that the permission request went out, and feeds a denial
 * back to the activity. Each test then reads the snackbar text and clicks its action.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.provider.Settings;

import com.app.myequipmentchecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** BaseActivity's permission outcomes, met where SignUp asks before picking a logo. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SignUp signUp;

    @Before
    public void setUp() throws Exception {
        reset();
        signUp = start(SignUp.class, null);
    }

    /**
     * canAskAgain decides whether the system would show a rationale, which is what separates the
     * "ask again" outcome from the "never ask again" one.
     */
    private void refuseCamera(boolean canAskAgain) {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, canAskAgain);
        signUp.findViewById(R.id.imgCompanyLogo).performClick();
        String[] asked = shadowOf(signUp).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(signUp).getAction());
        // The result comes back under request code 10; the next assertion shows that a denial
        // starts no activity.
        signUp.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(started(signUp));
    }

    @Test
    public void grantedOpensThePicker() {
        signUp.findViewById(R.id.imgCompanyLogo).performClick();
        assertEquals(MultiImageSelectorActivity.class.getName(), started(signUp).getComponent().getClassName());
    }

    @Test
    public void deniedAsksAgainAndGoesOnOnceGranted() {
        refuseCamera(true);
        assertEquals("Please Accept All Permissions", snackbar(signUp));
        // The permission is granted before the retry click, so the retry finds it held and goes
        // straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        snackbarAction(signUp).performClick();
        assertEquals(MultiImageSelectorActivity.class.getName(), started(signUp).getComponent().getClassName());
    }

    @Test
    public void neverAskAgainSendsToTheAppSettings() {
        refuseCamera(false);
        assertEquals("Please Turn On Permissions", snackbar(signUp));
        snackbarAction(signUp).performClick();
        Intent settings = started(signUp);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent must point at this app's own package URI.
        assertEquals("package:com.app.myequipmentchecker", settings.getDataString());
    }
}

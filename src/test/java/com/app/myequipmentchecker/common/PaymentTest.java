/*
 * Checks the payment page activity: which URL its web view loads for the user, and what follows
 * when the page's JavaScript bridge reports failure or success. Each test calls the bridge object
 * directly instead of running page script, then checks the next activity started.
 */
package com.app.myequipmentchecker.common;

import static com.app.myequipmentchecker.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.app.myequipmentchecker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Expected URL up to the user id; each test appends the id it expects, so a change to the
     * query string must be made here as well.
     */
    private final String page = System.getProperty("baseUrl") + "config_payment?token=YOUR_API_TOKEN&user_id=";

    @Before
    public void setUp() throws Exception {
        reset();
        // Stored user id 5 is the id the default launch must put in the URL.
        prefs().edit().putString("user_fk", "5").commit();
    }

    private static Payment.Javapay page(Payment payment) {
        // Fetches the object the activity registered as "AndroidFunction", so tests call fail or
        // success just as page script would.
        return (Payment.Javapay) shadowOf((WebView) payment.findViewById(R.id.webview)).getJavascriptInterface("AndroidFunction");
    }

    @Test
    public void pageLoadsForTheUserAndUnpaidOpensPayFail() {
        Payment payment = start(Payment.class, null);
        assertEquals(page + "5", shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl());
        page(payment).fail();
        assertEquals(PayFail.class.getName(), started(payment).getComponent().getClassName());
    }

    @Test
    public void fromLoginThePageIsForTheNewUserAndSuccessLogsIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Payment.class).putExtra("fromLogin", true)
                .putExtra("id", "9").putExtra("name", "Ann").putExtra("email", "ann@example.com").putExtra("compony_logo", "http://logo/a.png");
        Payment payment = start(Payment.class, intent);
        // With "fromLogin" set, the URL carries the intent's id 9 and not the stored 5.
        assertEquals(page + "9", shadowOf((WebView) payment.findViewById(R.id.webview)).getLastLoadedUrl());
        page(payment).success();
        assertEquals(PaySuccess.class.getName(), started(payment).getComponent().getClassName());
        assertEquals("9", prefs().getString("user_fk", null));
        assertEquals("Ann", prefs().getString("userName", null));
        assertEquals("ann@example.com", prefs().getString("userEmail", null));
        // The "compony_logo" extra is stored under the "companyLogo" key.
        assertEquals("http://logo/a.png", prefs().getString("companyLogo", null));
        assertTrue(prefs().getBoolean("loginPref", false));
    }
}

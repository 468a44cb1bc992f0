/*
 * Loads the hosted payment page in a WebView, with the app token and a user id in the query
 * string, and lets the page report the result by calling into Javapay. The user id comes from
 * preferences, or from intent extras when fromLogin is set. On success, Javapay saves those extras
 * as the logged-in user (fromLogin only), opens PaySuccess and finishes this screen. On failure it
 * opens PayFail and leaves this screen underneath.
 */
package com.app.myequipmentchecker.common

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.PAYMENT_URL
import com.app.myequipmentchecker.extras.getToken

class Payment : BaseActivity() {
    private class MyWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        // By default the query uses the saved user_fk. Users who arrive with fromLogin replace it
        // below, because their id is only stored later, in success().
        var extra = "?token=${getToken()}&user_id=${preferences.getString("user_fk", "")}"

        if (intent.getBooleanExtra("fromLogin", false)) {
            extra = "?token=${getToken()}&user_id=${intent.getStringExtra("id")}"
        }

        val url = PAYMENT_URL + extra

        // The query string carries the token, so only the base URL is logged
        Log.e(TAG, PAYMENT_URL)
        val webClient = MyWebViewClient()
        // JavaScript must be enabled and the interface registered before loadUrl, so the loaded
        // page can call AndroidFunction.success() or fail().
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true

        findViewById<WebView>(R.id.webview).webViewClient = webClient
        findViewById<WebView>(R.id.webview).addJavascriptInterface(Javapay(), "AndroidFunction")
        findViewById<WebView>(R.id.webview).loadUrl(url)
        findViewById<WebView>(R.id.webview).webViewClient = webClient
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.logout_menu, menu)
        return false
    }
    inner class Javapay {

        @JavascriptInterface
        fun success() {
            if (intent.getBooleanExtra("fromLogin", false)) {
                preferences.edit().putString("user_fk", intent.getStringExtra("id")).putString("userName", intent.getStringExtra("name")).putString("userEmail", intent.getStringExtra("email")).putString("companyLogo", intent.getStringExtra("compony_logo")).apply()

                preferences.edit().putBoolean("loginPref", true).apply()

            }
            startActivity(Intent(this@Payment, PaySuccess::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }

        @JavascriptInterface
        fun fail() {

            Log.e(TAG, "fail||")

            startActivity(Intent(this@Payment, PayFail::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        }

    }
}

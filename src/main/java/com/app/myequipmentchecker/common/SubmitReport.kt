package com.app.myequipmentchecker.common

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.app.myequipmentchecker.R

class SubmitReport : BaseActivity() {

    private val handler = Handler()

    override fun useToolbar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_report)

        // After 5000 ms go Home; finish() keeps Back from returning to this screen. Leaving
        // earlier cancels it in onDestroy.
        handler.postDelayed({
            startActivity(Intent(this, Home::class.java))
            finish()
        }, 5000)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}

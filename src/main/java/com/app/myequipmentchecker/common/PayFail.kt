/*
 * Shown after a failed payment. Its button calls onBackPressed, which closes this screen and goes
 * back to the payment page, because Payment does not finish itself on failure. The menu is
 * inflated, but returning false keeps it hidden.
 */
package com.app.myequipmentchecker.common

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button

import com.app.myequipmentchecker.R

class PayFail : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_fail)

        findViewById<Button>(R.id.btnHome).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                this@PayFail.onBackPressed()
            }
        })
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.logout_menu, menu)
        return false
    }
}

/*
 * Shown after a successful payment. Its button starts Home, then finishAffinity clears the earlier
 * activities in this task so Back cannot return to the payment flow. The inflated menu is hidden
 * because false is returned.
 */
package com.app.myequipmentchecker.common

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button

import com.app.myequipmentchecker.R

class PaySuccess : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)

        findViewById<Button>(R.id.btnHome).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(this@PaySuccess, Home::class.java))
                finishAffinity()
            }
        })
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.logout_menu, menu)
        return false
    }
}

/*
 * Shows the landing screen with the top bar visible and opens TabActivity from the send-report
 * button. Its menu keeps only logout, since the Home item would lead to this same screen.
 */
package com.app.myequipmentchecker.common

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.app.myequipmentchecker.R

import kotlinx.android.synthetic.main.activity_home2.*

class Home : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home2)

        // The !! depends on useToolbar staying true, so that setContentView installs the action
        // bar.
        supportActionBar!!.title ="Home"



        btnSendReport.setOnClickListener {
            startActivity(Intent(this,TabActivity::class.java))
        }


    }

    override fun useTopLayout(): Boolean = true


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.logout_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu!!.removeItem(R.id.action_Home)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){
            R.id.action_logout ->{
                showLogoutDialog()
            }
        }
        return true
    }
}

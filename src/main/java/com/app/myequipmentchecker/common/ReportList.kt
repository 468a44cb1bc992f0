/*
 * Shows reports in two tabs, pending and completed, through a ViewPager whose fragments and titles
 * come from ViewAdapter in the order they were added. The options menu either returns to Home,
 * clearing the back stack, or starts a logout.
 */
package com.app.myequipmentchecker.common

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem

import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.CustomButton

class ReportList:BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_list)

        // The report-list button is made non-clickable because this screen is already open.
        supportActionBar!!.title = "Reports"
        (findViewById(R.id.btnReportList) as CustomButton).isClickable = false

        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        (findViewById(R.id.tabLayout) as TabLayout).setupWithViewPager(viewPager)
        // The tabs are linked again inside setUpViewPager, once the adapter is set, so that they
        // pick up their titles from getPageTitle.
        setUpViewPager(viewPager)

    }
    fun setUpViewPager(viewPager: ViewPager) {
        val adapter = ViewAdapter(supportFragmentManager)
        adapter.addFrag(PendingData(), "Pending Reports")
        adapter.addFrag(SuccessData(), "Completed Reports")
        viewPager.adapter = adapter
        (findViewById(R.id.tabLayout) as TabLayout).setupWithViewPager(viewPager)
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.logout_menu, menu)
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            R.id.action_Home -> {
                // The clear flags together with finish stop the user from navigating back into
                // this screen.
                startActivity(Intent(this@ReportList, Home::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                finish()
            }
            R.id.action_logout -> showLogoutDialog()
        }

        // Returns true for every item, including ids it does not handle.
        return true
    }

    override fun useTopLayout(): Boolean {
        return true
    }

    /**
     * Keeps two parallel lists. addFrag appends to both at once, so position 0 is "Pending
     * Reports" and position 1 is "Completed Reports".
     */
    inner class ViewAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFrag(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }
}

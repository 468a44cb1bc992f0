/*
 * Shows a screen with a toolbar, a back arrow and a logout menu, and puts a PreviousInspections
 * fragment in the viewpager_myreport container. The DataModel that arrives in the launching intent
 * under "dataModelObj" is read in onCreate and handed to the fragment under the same key.
 * ViewAdapter pairs fragments with page titles by position for a FragmentPagerAdapter.
 */
package com.app.myequipmentchecker.common

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.RelativeLayout

import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.backArrow
import com.app.myequipmentchecker.model.DataModel
import com.google.gson.Gson

import java.util.ArrayList

class TabActivity : BaseActivity() {


    lateinit var fragment: Fragment

    val tag: String = "TabActivity"

    lateinit var currentFragment: String
    var dataModel: DataModel? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tab_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        backArrow(supportActionBar)

        // A missing or unreadable extra leaves dataModel null; the exception is printed and the
        // screen still opens.
        try {
            dataModel = intent.getParcelableExtra("dataModelObj")
            Log.e(TAG, "data model in tab" + Gson().toJson(dataModel))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val inspections = PreviousInspections()
        var mBundle =  Bundle()
        // Without braces only putParcelable depends on the null check; the arguments are set and
        // the fragment is loaded every time, with an empty bundle when no model came in.
        if(dataModel!=null)
         mBundle.putParcelable("dataModelObj", dataModel)
            inspections.arguments = mBundle
            loadFragment(inspections)
    }

     /**
      * Replaces whatever fragment the container holds; commit only schedules the transaction, so
      * the fragment is attached after this method returns.
      */
     fun loadFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(findViewById<RelativeLayout>(R.id.viewpager_myreport).id, fragment)
        fragmentTransaction.commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
            return true
        } else if (id == R.id.action_logout) {
            showLogoutDialog()
        }

        // Returns true for every item, including ones not handled above, so no selection is passed
        // on to the superclass.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.logout_menu, menu)
        return true
    }

    /**
     * Runs each time the menu is about to be shown and removes the Home entry if the inflated menu
     * has one; menu is asserted non-null.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu!!.removeItem(R.id.action_Home)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun useTopLayout(): Boolean {
        return true
    }

    inner class ViewAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        /**
         * getItem and getPageTitle read two parallel lists at the same position, which stay
         * aligned because addFrag appends to both together.
         */
        override fun getItem(position: Int): Fragment {
            return this.mFragmentList[position]
        }

        override fun getCount(): Int {
            return this.mFragmentList.size
        }

        fun addFrag(fragment: Fragment, title: String) {
            this.mFragmentList.add(fragment)
            this.mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return this.mFragmentTitleList[position]
        }
    }
}

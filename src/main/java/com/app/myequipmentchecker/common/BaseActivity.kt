/*
 * Gives screens that extend it a shared frame: setContentView wraps the screen's layout in a base
 * layout with a toolbar, an optional top bar and three buttons that open the profile, information
 * and report list screens. The same call creates the preferences store and the progress dialog, so
 * subclasses can use those only after it has run. The options menu either returns to Home or logs
 * out by clearing preferences. A permission flow checks a fixed list, requests the missing
 * permissions, and ends in onPermissionGranted, which subclasses override.
 */
package com.app.myequipmentchecker.common

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.PermissionListener

open class BaseActivity : AppCompatActivity(), PermissionListener {

    var TAG = "BaseActivity"

    /**
     * setContentView reads these hooks once, to show or hide the toolbar and the linTop bar, so
     * their values matter at that call.
     */
    open fun useToolbar(): Boolean = true
    open fun useTopLayout(): Boolean = false


    var permissionList = arrayOf(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    )
    /**
     * Request code for requestPermissions; onRequestPermissionsResult handles only results that
     * carry this same value.
     */
    var MULTIPLE_PERMISSIONS = 10

    /**
     * Assigned in setContentView; using it earlier throws, because the lateinit field is still
     * unset.
     */
    internal lateinit var progressDialog: ProgressDialog
    lateinit var preferences: SharedPreferences
    lateinit var relativeLayout: RelativeLayout


    override fun setContentView(layoutResID: Int) {
        // Inflate the screen's own layout into the container of the shared base layout
        relativeLayout = layoutInflater.inflate(R.layout.base, null) as RelativeLayout

        // The screen's views are attached to relContainer, so they can be found through the
        // activity once super.setContentView installs the base hierarchy.
        val container = relativeLayout.findViewById(R.id.relContainer) as RelativeLayout
        layoutInflater.inflate(layoutResID, container, true)

        val btnProfile = relativeLayout.findViewById<Button>(R.id.btnProfile)
        val btnInformation = relativeLayout.findViewById<Button>(R.id.btnInformation)
        val btnReportList = relativeLayout.findViewById<Button>(R.id.btnReportList)

        // The tapped button is disabled while its section opens; onResume sets the buttons again
        // from the screen shown, so only the current section's button is inactive.
        btnProfile.setOnClickListener {
            btnProfile.isEnabled = false
            btnInformation.isEnabled = true
            btnReportList.isEnabled = true
            startActivity(Intent(this, EditProfile::class.java))
        }

        btnInformation.setOnClickListener {
            btnProfile.isEnabled = true
            btnInformation.isEnabled = false
            btnReportList.isEnabled = true
            startActivity(Intent(this, Information::class.java))
        }

        btnReportList.setOnClickListener {
            btnProfile.isEnabled = true
            btnInformation.isEnabled = true
            btnReportList.isEnabled = false
            startActivity(Intent(this, ReportList::class.java))
        }
        super.setContentView(relativeLayout)

        preferences = getSharedPreferences("MyEquipmentChecker", Context.MODE_PRIVATE)



        // When a subclass returns false, no action bar is set, so supportActionBar stays null on
        // that screen.
        if (useToolbar()) {
            setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        } else {
            findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        }

        if (useTopLayout()){
            findViewById<LinearLayout>(R.id.linTop).visibility =View.VISIBLE
        }else
        {
            findViewById<LinearLayout>(R.id.linTop).visibility =View.GONE
        }

        // It is not cancelable, so the user can't close it while a request runs; every callback
        // path must dismiss it.
        progressDialog = ProgressDialog(this)
        progressDialog.setCancelable(false)
        progressDialog.setMessage("Please Wait")


    }


    override fun onResume() {
        super.onResume()
        // Runs on each return to a screen and undoes the click handlers' temporary state: a button
        // is disabled only when this activity is that button's own section, e.g. on ReportList
        // only btnReportList is off.
        findViewById<Button>(R.id.btnProfile)?.isEnabled = this !is EditProfile
        findViewById<Button>(R.id.btnInformation)?.isEnabled = this !is Information
        findViewById<Button>(R.id.btnReportList)?.isEnabled = this !is ReportList
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.logout_menu, menu)
        return true
    }

    /**
     * Home starts with clear flags and this screen finishes, so Back does not lead here again.
     * Every item id returns true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_Home -> {
                startActivity(Intent(this, Home::class.java).addFlags(FLAG_ACTIVITY_CLEAR_TASK).addFlags(FLAG_ACTIVITY_CLEAR_TOP))
                finish()
            }
            R.id.action_logout -> {
                showLogoutDialog()
            }
        }
        return true
    }

    /**
     * On Yes, commit writes the cleared store synchronously before Login starts, and
     * finishAffinity closes this activity and those below it in the task.
     */
    fun showLogoutDialog() {

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Logout")
        builder.setMessage("Are You Sure Want to Logout ?").setCancelable(false).setPositiveButton("Yes", { dialogInterface, i ->
            preferences.edit().clear().commit()
            startActivity(Intent(this, Login::class.java))
            finishAffinity()
        }).setNegativeButton("No", { dialog, i ->
            dialog.cancel()
        })
        builder.create().show()


    }


    /**
     * On Android M and up, the first permission that is not granted triggers callPermissions and
     * stops the loop, so the result callback decides. Otherwise onPermissionGranted runs at the
     * last index. With an empty permissionList it never runs.
     */
    fun checkPermission() {

        for (i in permissionList.indices) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, permissionList[i]) != PackageManager.PERMISSION_GRANTED) {
                    callPermissions()
                    break
                }
            }

            if (i == permissionList.size - 1){
                onPermissionGranted()
            }
        }
    }

    /**
     * Requests only what is still denied, e.g. just CAMERA and READ_EXTERNAL_STORAGE if the other
     * two are held, in one system dialog.
     */
    private fun callPermissions() {

        val listPermissionsNeeded = ArrayList<String>()

        for (p in permissionList) {
            val result = ContextCompat.checkSelfPermission(applicationContext, p)
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p)
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), MULTIPLE_PERMISSIONS)
        }

    }

    var k = 0
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            MULTIPLE_PERMISSIONS -> {

                Log.e(TAG, " permissionList - " + permissions.size + " grantResults - " + grantResults.size)

                // A permission still due a rationale was denied but can be asked again; one not
                // due a rationale and still not granted counts as never-ask-again.
                var isNotAllowed = 0
                var neverAskAgain = 0

                for (permission in permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        isNotAllowed++
                    } else {
                        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            Log.e(TAG, "Allowed : " + permission)
                        } else {
                            neverAskAgain++
                            Log.e(TAG, "Set to Never Ask Again : " + permission)
                        }

                    }
                }

                // Never-ask-again takes priority: if CAMERA is blocked and READ_EXTERNAL_STORAGE
                // was only denied, only the settings snackbar shows. If both counts are zero,
                // onPermissionGranted runs.
                if (neverAskAgain > 0) {

                    // Permissions set to "never ask again" can only be turned on from the app settings
                    Snackbar.make(window.decorView.rootView, Html.fromHtml("<font color='#FFFFFF'>Please Turn On Permissions</font"), Snackbar.LENGTH_INDEFINITE).setAction("TurnOn") {
                        val intent = Intent()
                        intent.action = ACTION_APPLICATION_DETAILS_SETTINGS
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        k = 1
                        startActivity(intent)
                    }.show()


                } else {
                    if (isNotAllowed > 0) {

                        Snackbar.make(window.decorView.rootView, Html.fromHtml("<font color='#FFFFFF'>Please Accept All Permissions</font"), Snackbar.LENGTH_INDEFINITE).setAction("Allow to Ask Again") {
                            // Restarts the check, which requests again only the permissions still
                            // missing.
                            checkPermission()
                        }.show()


                    } else {

                        onPermissionGranted()

                    }

                }
            }
        }
    }

    /**
     * Empty by default; subclasses override it to go on once all permissions are found granted.
     */
    override fun onPermissionGranted() {

    }

}

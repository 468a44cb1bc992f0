/*
 * Splash screen that, once permissions are granted, asks the server about the stored user's
 * activation and then routes to Home or Login. Control runs from onCreate through checkPermission
 * and onPermissionGranted to checkStatus, whose Retrofit callback calls loadSplash only on a
 * successful reply with a body.
 */
package com.app.myequipmentchecker.common

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.Toast
import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.ApiClient
import com.app.myequipmentchecker.extras.GenericClass
import com.app.myequipmentchecker.extras.Servicegenerator
import com.app.myequipmentchecker.extras.getToken
import com.app.myequipmentchecker.extras.isOnline
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Splash : BaseActivity() {

    lateinit var snackBar: Snackbar
    override fun useToolbar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Built once with indefinite length so it stays up until dismissed; each failed check
        // reuses it for the Retry action.
        this.snackBar = Snackbar.make(window.decorView.rootView, "Network Not Available !! ", Snackbar.LENGTH_INDEFINITE)
        // Navigation waits for this: onPermissionGranted starts the activation check, whose reply
        // runs loadSplash.
        checkPermission()
    }

    fun loadSplash(){
        // Logged-in users go straight to Home, everyone else to Login
        Handler().postDelayed({
            if(preferences.getBoolean("loginPref", false)){
                startActivity(Intent(this, Home::class.java))
            }else{
                startActivity(Intent(this, Login::class.java))

            }
            // Closes this activity and those below it in the task, so Back from Home or Login does
            // not come back here.
            finishAffinity()
        }, 200)
    }

    override fun onPermissionGranted() {
        super.onPermissionGranted()
        checkStatus()
    }

    fun checkStatus(){
        // Both callbacks dismiss this dialog before anything else, so it closes whatever the
        // outcome.
        progressDialog.show()
        val apiInterface = Servicegenerator.createService(ApiClient::class.java)
        val token = getToken()
        val fk = preferences.getString("user_fk", "")
        // The call runs asynchronously; the screen only moves on from inside these callbacks.
        apiInterface.checkLoginUserActivation(token, fk).enqueue(object :
            Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                progressDialog.dismiss()
                t!!.printStackTrace()
                // Offline, Retry reruns the whole check. Online, the snackbar is only hidden, with
                // no retry and no navigation.
                if(!isOnline(this@Splash)){
                    snackBar.setAction("Retry", object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            checkStatus()
                        }

                    })
                    snackBar.show()
                }else {
                    if (snackBar != null && snackBar.isShown) snackBar.dismiss()
                }
            }

            override fun onResponse(call: Call<GenericClass>?, response: Response<GenericClass>?) {
                progressDialog.dismiss()

                // A non-2xx reply shows a toast, logs the error body and returns, so the screen
                // stays put.
                if(!response!!.isSuccessful){
                    try {
                        Toast.makeText(this@Splash, "Server Error. Try Again Later !!", Toast.LENGTH_SHORT).show()
                        val error = response.errorBody()
                        println(error!!.string())
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                    return
                }

                // Only a non-null body matters here; its fields are not read before navigating.
                if(response.body() != null){
                    try {
                        loadSplash()
                    }catch (e : Exception){
                        e.printStackTrace()
                    }
                }
            }

        })
    }

}

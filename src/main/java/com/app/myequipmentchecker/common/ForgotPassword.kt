/*
 * Lets a user ask for a password reset by email. The submit click validates the field, then
 * forgotPassword sends the token and address through the API client and shows the shared progress
 * dialog until the callback arrives. The status field in the server's reply decides whether the
 * screen closes with a toast or stays open with a snackbar.
 */
package com.app.myequipmentchecker.common

import android.os.Bundle
import android.widget.Toast

import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.ApiClient
import com.app.myequipmentchecker.extras.GenericClass
import com.app.myequipmentchecker.extras.Servicegenerator
import com.app.myequipmentchecker.extras.getToken
import com.app.myequipmentchecker.extras.showSnackbar
import com.app.myequipmentchecker.extras.showToast
import com.app.myequipmentchecker.extras.validateEmailAddress
import com.app.myequipmentchecker.extras.validateEmpty

import kotlinx.android.synthetic.main.activity_forgot_password.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPassword : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        findViews()
    }

    private fun findViews() {

        // The checks run in order and stop at the first that returns true, so a blank field
        // reports only the blank message.
        btnSubmitReport.setOnClickListener {
            if(edtEmail.validateEmpty()){
                showSnackbar(relParent,"Email Address Can't Be Blank !!")
            }else if (edtEmail.validateEmailAddress()){
                showSnackbar(relParent,"Enter Valid Email Address !!")
            }else{
                forgotPassword(edtEmail.text.toString())
            }

        }

    }


    /**
     * progressDialog comes from BaseActivity.setContentView, which onCreate calls first. Both
     * callbacks dismiss it before anything else.
     */
    private fun forgotPassword(edtEmail: String) {
        progressDialog.show()
        val service = Servicegenerator.createService(ApiClient::class.java)
        val response = service.forgotPassword(getToken(),edtEmail)


        response.enqueue(object : Callback<GenericClass> {
            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                progressDialog.dismiss()
                t!!.printStackTrace()
                showSnackbar(relParent, "Network Error !!")

            }

            override fun onResponse(call: Call<GenericClass>?, response: Response<GenericClass>?) {

                progressDialog.dismiss()

                // A non-2xx reply shows a toast, prints the error body and skips the status check
                // below.
                if (!response!!.isSuccessful) {
                    try {
                        Toast.makeText(this@ForgotPassword, "Server Error. Try Again Later !!", Toast.LENGTH_SHORT).show()

                        var responseBody = response.errorBody()!!.string()
                        System.out.println("" + responseBody)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return
                }

                if (response.body() != null) {

                    try {
                        // Any status other than "0", null included, closes the screen and toasts
                        // the server message. A null error_msg throws at !!, and the catch prints
                        // it.
                        if(response.body()!!.status !="0"){


                            finish()
                            showToast(this@ForgotPassword,response.body()!!.error_msg!!)

                        }
                       else{
                            showSnackbar(relParent,response.body()!!.error_msg!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            }

        })
    }

    /**
     * The toolbar of the base layout is hidden on this screen.
     */
    override fun useToolbar(): Boolean = false

}

/*
 * Lets a user sign in with an email and password, or go to sign-up or password recovery. The input
 * is checked in order (blank email, email format, blank password) and the first failure is shown
 * as a snackbar. Only valid input reaches login, which calls the API with the app token. When the
 * status is not "0", the first user record is saved to shared preferences with loginPref, Home
 * opens and this screen finishes, so Back does not return here.
 */
package com.app.myequipmentchecker.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.ApiClient
import com.app.myequipmentchecker.extras.CustomButton
import com.app.myequipmentchecker.extras.CustomEditText
import com.app.myequipmentchecker.extras.CustomTextView
import com.app.myequipmentchecker.extras.GenericClass
import com.app.myequipmentchecker.extras.Servicegenerator
import com.app.myequipmentchecker.extras.getToken
import com.app.myequipmentchecker.extras.showSnackbar
import com.app.myequipmentchecker.extras.validateEmailAddress
import com.app.myequipmentchecker.extras.validateEmpty

import retrofit2.Call
import retrofit2.Response

class Login : BaseActivity() {
    override fun useToolbar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViews()
    }

    private fun findViews() {
        findViewById<CustomButton>(R.id.btnLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The checks stop at the first failure, so an empty email never reaches the format
                // check. A true result from validateEmailAddress is treated as an invalid address.
                if (findViewById<CustomEditText>(R.id.edtEmail).validateEmpty()) {
                    showSnackbar(findViewById<RelativeLayout>(R.id.root), "Email Address Can't Be Blank !!")
                } else if (findViewById<CustomEditText>(R.id.edtEmail).validateEmailAddress()) {
                    showSnackbar(findViewById<RelativeLayout>(R.id.root), "Enter Valid Email Address !!")
                } else if (findViewById<CustomEditText>(R.id.edtPassword).validateEmpty()) {
                    showSnackbar(findViewById<RelativeLayout>(R.id.root), "Password Can't Be Blank !!")
                } else {
                    login(findViewById<CustomEditText>(R.id.edtEmail).text.toString(), findViewById<CustomEditText>(R.id.edtPassword).text.toString())
                }
            }
        })

        findViewById<CustomTextView>(R.id.txtSignUp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@Login, SignUp::class.java))
            }
        })

        findViewById<CustomTextView>(R.id.txtForgotPassword).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@Login, ForgotPassword::class.java))
            }
        })
    }

    /**
     * The progress dialog is shown before the async call and dismissed first in both callbacks, so
     * it closes on network failure, error codes and success alike.
     */
    private fun login(email: String, password: String) {
        progressDialog.show()
        Servicegenerator.createService(ApiClient::class.java).login(getToken(), email, password).enqueue(object : retrofit2.Callback<GenericClass?> {
            override fun onFailure(call: Call<GenericClass?>?, t: Throwable?) {
                progressDialog.dismiss()
                t!!.printStackTrace()
                showSnackbar(findViewById<RelativeLayout>(R.id.root), "Network Error !!")
            }

            override fun onResponse(call: Call<GenericClass?>?, response: Response<GenericClass?>?) {
                progressDialog.dismiss()
                if (response!!.isSuccessful) {
                    if (response.body() != null) {
                        try {
                            // A status of "0" is the server's failure signal, and its error_msg is
                            // shown. Any other status counts as success.
                            if (!response!!.body()!!.status.equals("0")) {

                                // Only the first record is used. An empty or null list throws, and
                                // the catch below only prints the trace, so the screen stays as it
                                // is.
                                val data = response!!.body()!!.data!![0]

                                // Other screens read these keys (Payment builds user_id from
                                // user_fk), so a key renamed here must be renamed there too.
                                preferences.edit().putString("user_fk", data["id"].toString()).putString("userName", data["NAME"].toString()).putString("userEmail", data["email"].toString()).putString("companyLogo", data["compony_logo"].toString()).apply()
                                preferences.edit().putBoolean("loginPref", true).apply()

                                startActivity(Intent(this@Login, Home::class.java))
                                finish()
                            } else {
                                showSnackbar(findViewById<RelativeLayout>(R.id.root), response!!.body()!!.error_msg.toString())
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // For a non-2xx reply the user gets a toast and the error body is only
                    // printed. Reading the body inside try keeps a missing body from crashing the
                    // callback.
                    try {
                        Toast.makeText(this@Login, "Server Error. Try Again Later !!", Toast.LENGTH_SHORT).show()
                        val error = response!!.errorBody()!!.string()
                        println(error)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

        })
    }
}

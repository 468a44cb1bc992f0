/*
 * Runs the sign-up request form: it checks the typed fields, lets the user pick an optional
 * company logo, and posts everything to the registration call as multipart form data. The register
 * button runs the checks in a fixed order and stops at the first one that fails, showing its
 * message in a snackbar. Otherwise it calls register, which builds the request parts and enqueues
 * the call. Tapping the logo leads to pickImage once onPermissionGranted fires, and
 * onActivityResult stores the chosen file in obj, which register later attaches. A response whose
 * status is not "0" closes the screen.
 */
package com.app.myequipmentchecker.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Toast
import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.ApiClient
import com.app.myequipmentchecker.extras.GenericClass
import com.app.myequipmentchecker.extras.PermissionListener
import com.app.myequipmentchecker.extras.Servicegenerator
import com.app.myequipmentchecker.extras.showSnackbar
import com.app.myequipmentchecker.extras.showToast
import com.app.myequipmentchecker.extras.validateEmailAddress
import com.app.myequipmentchecker.extras.validateEmpty
import com.bumptech.glide.Glide
import java.io.File
import kotlinx.android.synthetic.main.activity_sign_up.*
import me.nereo.multi_image_selector.MultiImageSelector
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUp : BaseActivity(), PermissionListener {

    var tag = "SignUp"
    var file: File? = null
    /**
     * Holds the picked logo file and stays null until an image is picked; register attaches it
     * only when it is non-null.
     */
    var obj: File? = null
    /**
     * Paths from the last image pick, passed back to the selector as its starting selection.
     */
    private var mSelectPath: ArrayList<String> = ArrayList()
    /**
     * Request code that onActivityResult matches to know a result came from the image selector.
     */
    private val requestImage = 1000
    private var pathList: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // The !! throws if the activity has no action bar.
        supportActionBar!!.title = ""

        txtTitle.text = "Request for login"

        // OR-ing keeps the field's existing input class and flags and only adds multi-line, so
        // long names and addresses wrap instead of scrolling.
        edtNameReciveReport.inputType = edtNameReciveReport.inputType.or(
            InputType.TYPE_TEXT_FLAG_MULTI_LINE
        )

        edtEmailReciveReport.inputType = edtEmailReciveReport.inputType.or(
            InputType.TYPE_TEXT_FLAG_MULTI_LINE
        )

        findViews()

    }

    private fun findViews() {

        btnRegister.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Only the first failing check shows a message: with both name and email blank,
                // just the name message appears.
                if (edtName.validateEmpty()) {
                    showSnackbar(relParent, "Name Can't Be Blank !!")
                } else if (edtEmail.validateEmpty()) {
                    showSnackbar(relParent, "Email Can't Be Blank !!")
                } else if (edtEmail.validateEmailAddress()) {
                    showSnackbar(relParent, "Please Enter valid Email Address !!")
                } else if (edtConfirmPassword.text.toString() != edtPassword.text.toString()) {
                    showSnackbar(relParent, "Password And Confirm Password Doesn't Match !!")
                } else if (edtDepartment.validateEmpty()) {
                    showSnackbar(relParent, "Department/Job Title Can't Be Blank !!")
                } else if (edtNameReciveReport.validateEmpty()) {
                    showSnackbar(relParent, "Name of the person to Receive Report Can't Be Blank !!")
                } else if (edtEmailReciveReport.validateEmpty()) {
                    showSnackbar(relParent, "Email of the person to Receive Report Can't Be Blank !!")
                } else if (edtCompanyName.validateEmpty()) {
                    showSnackbar(relParent, "Company Name Can't Be Blank !!")
                } else {
                    // register builds no part from the password arguments, so the two empty
                    // strings here are never sent.
                    register(
                        edtName.text.toString(),
                        edtEmail.text.toString(),
                        "",
                        "",
                        edtDepartment.text.toString(),
                        edtNameReciveReport.text.toString(),
                        edtEmailReciveReport.text.toString(),
                        edtCompanyName.text.toString()
                    )

                }
            }
        })

        imgCompanyLogo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                checkPermission()
            }
        })

        // Finishing after starting Login keeps this form off the back stack.
        txtSignUp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                startActivity(Intent(this@SignUp, Login::class.java))
                finish()
            }
        })
    }

    override fun onPermissionGranted() {
        super.onPermissionGranted()
        pickImage()
    }

    /**
     * The selector allows one image, offers the camera, and preselects the previous pick through
     * mSelectPath.
     */
    fun pickImage() {
        val selector = MultiImageSelector.create(this)
        selector.showCamera(true)
        selector.single()
        selector.origin(mSelectPath)
        selector.start(this, requestImage)
    }

    private fun register(
        name: String,
        email: String,
        password: String,
        confirmPassword: String,
        department: String,
        nameReceiver: String,
        emailReceiver: String,
        companyName: String
    ) {
        // Shown before the parts are built; both callbacks dismiss it.
        progressDialog.show()

        lateinit var nameBody: RequestBody
        lateinit var emailBody: RequestBody
        lateinit var departmentBody: RequestBody
        lateinit var nameReceiverBody: RequestBody
        lateinit var emailReceiverBody: RequestBody
        lateinit var companyNameBody: RequestBody
        var logo: MultipartBody.Part? = null
        try {
            // Each field goes up as its own text/plain part, so the server receives them as plain
            // form fields.
            nameBody = RequestBody.create(MediaType.parse("text/plain"), name)
            emailBody = RequestBody.create(MediaType.parse("text/plain"), email)
            departmentBody = RequestBody.create(MediaType.parse("text/plain"), department)
            nameReceiverBody = RequestBody.create(MediaType.parse("text/plain"), nameReceiver)
            emailReceiverBody = RequestBody.create(MediaType.parse("text/plain"), emailReceiver)
            companyNameBody = RequestBody.create(MediaType.parse("text/plain"), companyName)
            // The picked logo, if any, goes up as the "compony_logo" part.
            if (obj != null) logo = MultipartBody.Part.createFormData("compony_logo", obj!!.name, RequestBody.create(MediaType.parse("image/*"), obj))

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The arguments are positional and must stay in the order registerUser declares; the third
        // slot gets null, and logo may also be null.
        Servicegenerator.createService(ApiClient::class.java)
            .registerUser(
                nameBody,
                emailBody,
                null,
                departmentBody,
                nameReceiverBody,
                emailReceiverBody,
                companyNameBody,
                logo
            )
            .enqueue(object : Callback<GenericClass> {
                // Reached when the request fails without any HTTP response, such as when there is
                // no connection.
                override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                    progressDialog.dismiss()
                    t!!.printStackTrace()
                    showSnackbar(relParent, "Network Error !!")
                }

                override fun onResponse(call: Call<GenericClass>?, response: Response<GenericClass>?) {
                    progressDialog.dismiss()

                    // Any status outside 200–299 shows a toast and prints the error body, then
                    // stops without reading the body.
                    if (!response!!.isSuccessful) {
                        try {
                            Toast.makeText(
                                this@SignUp,
                                "Server Error. Try Again Later !!",
                                Toast.LENGTH_SHORT
                            ).show()
                            println(response.errorBody().string())

                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        return
                    }

                    // When a successful response has no body, nothing happens beyond dismissing
                    // the dialog.
                    if (response.body() != null) {


                        try {

                            Log.e(TAG, "Status : " + response.body()!!.status)

                            // status "0" means the request was rejected
                            if (!response.body()!!.status.equals("0")) {
                                // If error_msg is null, the !! throws, the catch below prints the
                                // trace, and finish is never reached.
                                showToast(this@SignUp, response.body()!!.error_msg!!)

                                finish()

                            } else {
                                showSnackbar(relParent, response.body()!!.error_msg!!)
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                        return
                    }
                }
            })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG, "requestCode : $requestCode & requestImage : $requestImage")
        // Results for other request codes are ignored here.
        if (requestCode == requestImage) {
            // Cleared before the result is read, so a cancelled pick leaves no preselection for
            // the next pickImage call, while obj keeps any earlier file and it is still sent.
            mSelectPath.clear()
            Log.e(TAG, "resultCode:$resultCode")
            if (resultCode == Activity.RESULT_OK && data != null) {
                Log.e(TAG, (data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT) == null).toString() + " | RESULT")
                mSelectPath = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT)

                // Only the first path is used, since the selector was started in single mode.
                obj = File(mSelectPath.get(0))
                Log.e(
                    TAG, "list : " + mSelectPath + "\n" +
                            mSelectPath[0] + "\nFILE NULL : " + (obj == null) + "\n" +
                            obj!!.absolutePath + "\n" + obj!!.path

                )
                // The placeholder shows until the picked file is decoded into the logo view.
                Glide.with(this@SignUp)
                    .load(obj)
                    .asBitmap()
                    .placeholder(R.drawable.ic_launcher_background)
                    .into(imgCompanyLogo)
            }
        }

    }

    override fun useToolbar(): Boolean {
        return true
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return false
    }
}

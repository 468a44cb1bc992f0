/*
 * An Android screen that loads the signed-in user's profile from the server, shows it read-only,
 * and lets the user edit it, pick a company logo and save it back. onCreate locks the fields with
 * checkControl(false) and then calls getProfilDetail. Tapping imgEdit unlocks them. Tapping the
 * logo goes through the base class's permission check to pickImage, and onActivityResult stores
 * the chosen file in obj. Save validates the fields and calls updateData, which posts the text
 * fields and obj as multipart parts. On success it locks the screen again and reloads the profile.
 * Both requests identify the user by the "user_fk" preference.
 */
package com.app.myequipmentchecker.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.ImageView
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
import com.bumptech.glide.Glide
import me.nereo.multi_image_selector.MultiImageSelector
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import java.io.File

class EditProfile : BaseActivity() {
    /**
     * Paths returned by the last image pick. They are handed back to the selector as the
     * preselection and replaced in onActivityResult.
     */
    private var mSelectPath = ArrayList<String>()
    /**
     * Request code that pickImage passes to the selector and onActivityResult matches to recognise
     * the picker's result.
     */
    private val requestImage = 1000
    /**
     * Logo file from the latest successful pick. It stays null until one happens, and updateData
     * uploads it.
     */
    var obj: File? = null

    override fun useTopLayout(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        supportActionBar!!.setTitle("Profile")

        // btnProfile is made non-clickable for the life of this screen; nothing here turns it back
        // on.
        findViewById<CustomButton>(R.id.btnProfile).isClickable = false

        findViews()
        // The multi-line flag is ORed into the current input type, so the flags already set in the
        // layout are kept. The next line does the same for the receiver email.
        findViewById<CustomEditText>(R.id.edtNameReciveReport).inputType = findViewById<CustomEditText>(R.id.edtNameReciveReport).inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        findViewById<CustomEditText>(R.id.edtEmailReciveReport).inputType = findViewById<CustomEditText>(R.id.edtEmailReciveReport).inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE

        //Default Click false
        checkControl(false)

        // Runs after the fields are locked, so the loaded values arrive in read-only mode.
        getProfilDetail()
    }

    /**
     * Fetches the profile asynchronously and fills the six fields and the logo from the response.
     * The progress dialog is shown here and dismissed in both callbacks.
     */
    private fun getProfilDetail(){
        progressDialog.show()
        var getData = Servicegenerator.createService(ApiClient::class.java)
        // The user id comes from preferences and falls back to an empty string when it was never
        // stored.
        var data = getData.getData(getToken(), preferences.getString("user_fk",""))
        data.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>?, response: retrofit2.Response<GenericClass>?) {
                progressDialog.dismiss()
                // Non-2xx responses go to the else branch. A 2xx response with a null body does
                // nothing beyond closing the dialog.
                if (response!!.isSuccessful) {
                    if (response!!.body() != null) {
                        try {
                            // A status of "0" is treated as a server-side error and its error_msg
                            // is shown. If error_msg is null, the !! throws and the catch below
                            // swallows it.
                            if (response.body().status.equals("0")) {
                                showSnackbar(findViewById<View>(R.id.relParent),response.body().error_msg!!)
                            } else {
                                var arrayData = response.body().data
                                // Only the first element of data is read, as a key/value map. An
                                // empty list or a non-map element throws here and is swallowed by
                                // the catch below, so the fields keep their old text. A missing
                                // or null field shows as empty.
                                var temp = arrayData!!.get(0) as Map<String,Any?>
                                findViewById<CustomEditText>(R.id.edtName).setText((temp.get("name") ?: "").toString())
                                findViewById<CustomEditText>(R.id.edtEmail).setText((temp.get("email") ?: "").toString())
                                findViewById<CustomEditText>(R.id.edtDepartment).setText((temp.get("department") ?: "").toString())
                                findViewById<CustomEditText>(R.id.edtNameReciveReport).setText((temp.get("person_name") ?: "").toString())
                                findViewById<CustomEditText>(R.id.edtEmailReciveReport).setText((temp.get("person_email") ?: "").toString())
                                findViewById<CustomEditText>(R.id.edtCompanyName).setText((temp.get("compony_name") ?: "").toString())

                                // The logo value is loaded by Glide as a URL string, with the
                                // launcher background drawable shown as the placeholder.
                                Glide.with(this@EditProfile)
                                        .load(temp.get("compony_logo").toString())
                                        .placeholder(R.drawable.ic_launcher_background)
                                        .into(findViewById<ImageView>(R.id.imgCompanyLogo))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                } else {
                    try {
                        Toast.makeText(this@EditProfile, "Server Error. Try Again Later !!",Toast.LENGTH_SHORT).show()
                        // Reading the error body can throw, which is why it sits inside the try.
                        // The body is only printed to stdout.
                        var jsonObject = response!!.errorBody().string()
                        println(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Called for transport failures such as no connection, not for HTTP error codes.
            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                progressDialog.dismiss()
                t!!.printStackTrace()
                showSnackbar(findViewById<View>(R.id.relParent),"Network Error !!")
            }
        })
    }

    /**
     * Switches between view mode (false) and edit mode (true). Edit mode hides the edit trigger,
     * shows Save and enables the six text fields and the logo. Because a disabled view does not
     * fire its click listener, the logo can only start a pick while in edit mode.
     */
    private fun checkControl(b: Boolean) {
        if (b){
            findViewById<CustomTextView>(R.id.imgEdit).visibility = View.GONE
            findViewById<CustomButton>(R.id.btnSave).visibility = View.VISIBLE
            findViewById<CustomEditText>(R.id.edtName).isEnabled = true
            findViewById<CustomEditText>(R.id.edtEmail).isEnabled = true
            findViewById<CustomEditText>(R.id.edtDepartment).isEnabled = true
            findViewById<CustomEditText>(R.id.edtNameReciveReport).isEnabled = true
            findViewById<CustomEditText>(R.id.edtEmailReciveReport).isEnabled = true
            findViewById<CustomEditText>(R.id.edtCompanyName).isEnabled = true
            findViewById<ImageView>(R.id.imgCompanyLogo).isEnabled = true
        }else{
            findViewById<CustomTextView>(R.id.imgEdit).visibility = View.VISIBLE
            findViewById<CustomButton>(R.id.btnSave).visibility = View.GONE
            findViewById<CustomEditText>(R.id.edtName).isEnabled = false
            findViewById<CustomEditText>(R.id.edtEmail).isEnabled = false
            findViewById<CustomEditText>(R.id.edtDepartment).isEnabled = false
            findViewById<CustomEditText>(R.id.edtNameReciveReport).isEnabled = false
            findViewById<CustomEditText>(R.id.edtEmailReciveReport).isEnabled = false
            findViewById<CustomEditText>(R.id.edtCompanyName).isEnabled = false
            findViewById<ImageView>(R.id.imgCompanyLogo).isEnabled = false
        }
    }

    private fun findViews() {
        // The checks run top to bottom and each branch fires when its check returns true. Only the
        // first failing field is reported and nothing is sent. For the email field, the blank
        // check is made before the format check.
        findViewById<CustomButton>(R.id.btnSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when{
                    findViewById<CustomEditText>(R.id.edtName).validateEmpty() ->
                        showSnackbar(findViewById<View>(R.id.relParent),"Name Can't Be Blank !!")
                    findViewById<CustomEditText>(R.id.edtEmail).validateEmpty() ->
                        showSnackbar(findViewById<View>(R.id.relParent),"Email Can't Be Blank !!")
                    findViewById<CustomEditText>(R.id.edtEmail).validateEmailAddress() ->
                        showSnackbar(findViewById<View>(R.id.relParent),"Please Enter valid Email Address !!")
                    findViewById<CustomEditText>(R.id.edtDepartment).validateEmpty() ->
                        showSnackbar(findViewById<View>(R.id.relParent),"Department/Job Title Can't Be Blank !!")
                    findViewById<CustomEditText>(R.id.edtNameReciveReport).validateEmpty() ->
                        showSnackbar(findViewById<View>(R.id.relParent),"Name of the person to Receive Report Can't Be Blank !!")
                    findViewById<CustomEditText>(R.id.edtEmailReciveReport).validateEmpty() ->
                        showSnackbar(findViewById<View>(R.id.relParent),"Email of the person to Receive Report Can't Be Blank !!")
                    findViewById<CustomEditText>(R.id.edtCompanyName).validateEmpty() ->
                        showSnackbar(findViewById<View>(R.id.relParent),"Company Name Can't Be Blank !!")
                    else -> {
                        // Reached only when every check passes. The raw field texts are passed on
                        // untrimmed.
                        updateData(findViewById<CustomEditText>(R.id.edtName).text.toString(),
                                findViewById<CustomEditText>(R.id.edtEmail).text.toString(),
                                findViewById<CustomEditText>(R.id.edtDepartment).text.toString(),
                                findViewById<CustomEditText>(R.id.edtNameReciveReport).text.toString(),
                                findViewById<CustomEditText>(R.id.edtEmailReciveReport).text.toString(),
                                findViewById<CustomEditText>(R.id.edtCompanyName).text.toString())
                    }
                }
            }
        })

        findViewById<CustomTextView>(R.id.imgEdit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                checkControl(true)
            }
        })

        findViewById<ImageView>(R.id.imgCompanyLogo).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                checkPermission()
            }
        })
    }

    /**
     * Builds one text/plain part per field plus an optional image part, then posts them with
     * update_profile. On success the screen returns to view mode and reloads.
     */
    private fun updateData(edtName: String, edtEmail: String, edtDepartment: String, edtNameReciveReport: String, edtEmailReciveReport: String, edtCompanyName: String) {
        progressDialog.show()

        lateinit var requestBodyName: RequestBody
        lateinit var requestBodyEmail: RequestBody
        lateinit var requestBodyDept: RequestBody
        lateinit var requestBodyNameReceiver: RequestBody
        lateinit var requestBodyEmailReceiver: RequestBody
        lateinit var requestBodyCompanyName: RequestBody
        lateinit var requestBodyUserId: RequestBody
        // Stays null unless a logo file was picked, in which case it holds the file part named
        // "compony_logo".
        var multipartTypedOutput: MultipartBody.Part? = null
        try{
            // Same user id source as getProfilDetail, so both calls address the same profile.
            requestBodyUserId = RequestBody.create(MediaType.parse("text/plain"), preferences.getString("user_fk",""))
            requestBodyName = RequestBody.create(MediaType.parse("text/plain"), edtName)
            requestBodyEmail = RequestBody.create(MediaType.parse("text/plain"), edtEmail)
            requestBodyDept = RequestBody.create(MediaType.parse("text/plain"), edtDepartment)
            requestBodyNameReceiver = RequestBody.create(MediaType.parse("text/plain"), edtNameReciveReport)
            requestBodyEmailReceiver = RequestBody.create(MediaType.parse("text/plain"), edtEmailReciveReport)
            requestBodyCompanyName = RequestBody.create(MediaType.parse("text/plain"), edtCompanyName)
            // When obj is null, this step or the next throws. All text parts are already set by
            // then, so the catch leaves multipartTypedOutput null and the update is sent with no
            // logo part.
            val requestFile = RequestBody.create(MediaType.parse("image/*"), obj)
            val body = MultipartBody.Part.createFormData("compony_logo", obj!!.getName(), requestFile)
            multipartTypedOutput = body
        }catch (e:Exception){
            e.printStackTrace()
        }
        // A fresh service is created per call, as in getProfilDetail.
        var update = Servicegenerator.createService(ApiClient::class.java)
        var data = update.update_profile(requestBodyUserId,requestBodyName,requestBodyEmail,requestBodyDept,requestBodyNameReceiver,requestBodyEmailReceiver,requestBodyCompanyName,multipartTypedOutput)
        data.enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>?, response: retrofit2.Response<GenericClass>?) {
                progressDialog.dismiss()
                if (response!!.isSuccessful) {
                    if (response!!.body() != null) {
                        try {
                            // Logs the server status before it is checked, as an error-level log
                            // entry.
                            Log.e(TAG,"Status : "+response.body().status)
                            if (response.body().status.equals("0")) {
                                showSnackbar(findViewById<View>(R.id.relParent),response.body().error_msg!!)
                            } else {
                                // On success the fields are locked again and the profile is
                                // fetched anew, so the screen shows what the server now stores
                                // rather than the typed text.
                                checkControl(false)
                                getProfilDetail()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    try {
                        Toast.makeText(this@EditProfile, "Server Error. Try Again Later !!",Toast.LENGTH_SHORT).show()
                        var jsonObject = response!!.errorBody().string()
                        println(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                progressDialog.dismiss()
                t!!.printStackTrace()
                showSnackbar(findViewById<View>(R.id.relParent),"Network Error !!")
            }
        })
    }

    /**
     * Invoked by the base activity once the permission requested by checkPermission is granted. It
     * opens the picker directly.
     */
    override fun onPermissionGranted() {
        super.onPermissionGranted()
        pickImage()
    }

    /**
     * Opens the picker in single-selection mode with a camera option. The last selected paths are
     * passed in so the previous choice shows as selected. The result arrives in onActivityResult
     * under requestImage.
     */
    fun pickImage(){
        val selector = MultiImageSelector.create(this)
        selector.showCamera(true)
        selector.single() // single mode 1 Image
        selector.origin(mSelectPath) // previously selected images
        selector.start(this, requestImage)
    }

    /**
     * Handles only the picker's request code. Other request codes are left to the superclass call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG,"requestCode : "+requestCode+" & requestImage : "+requestImage)
        if (requestCode == requestImage) {
            // The list is cleared before resultCode is checked, so a cancelled pick drops the
            // preselection. obj is not touched, though, and a file picked earlier would still be
            // uploaded.
            mSelectPath.clear()
            Log.e(TAG,"resultCode:" + resultCode)
            if (resultCode == Activity.RESULT_OK) {
                if (data!= null) {
                    Log.e(TAG,(data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT) == null).toString()+" | RESULT")
                    // Get the result list of select image paths
                    mSelectPath = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT)
                    // This file becomes the logo part of the next updateData call.
                    obj = File(mSelectPath.get(0))
                    Log.e(TAG,"list : "+mSelectPath+"\n"+mSelectPath.get(0)+"\n"+"FILE NULL : "+(obj==null)+"\n"+obj!!.absolutePath+"\n"+obj!!.path)
                    // Previews the picked local file in the logo view right away, before any
                    // upload.
                    Glide.with(this)
                            .load(obj)
                            .asBitmap()
                            .placeholder(R.drawable.ic_launcher_background)
                            .into(findViewById<ImageView>(R.id.imgCompanyLogo))
                }
            }
        }
    }
}

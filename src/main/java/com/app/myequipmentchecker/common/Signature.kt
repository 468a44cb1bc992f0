/*
 * Collects a signature for an inspection report, builds the report record and either submits it or
 * queues it for later. onCreate reads an optional DataModel being edited, and findViews reads the
 * ParentModel and wires the submit button and signature pad. onPermissionGranted, a base class
 * hook overridden here, saves the signature as a private JPEG, assembles a DataModel from the
 * ParentModel, and then either calls sendData or appends the record to the Paper list under
 * "dbkey". Online, sendData posts the record, and its success reply hands an inspection id to
 * uploadSignaureImages, which uploads the signature, queues the report images and opens
 * SubmitReport. parentModel, signatureFile and dataModelObj are the state these steps share, so
 * their order matters.
 */
package com.app.myequipmentchecker.common

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MenuItem
import android.widget.Toast

import com.app.myequipmentchecker.R
import com.app.myequipmentchecker.extras.ApiClient
import com.app.myequipmentchecker.extras.BackgroundImageUpload
import com.app.myequipmentchecker.extras.GenericClass
import com.app.myequipmentchecker.extras.NetworkChangeReceiver
import com.app.myequipmentchecker.extras.Servicegenerator
import com.app.myequipmentchecker.extras.backArrow
import com.app.myequipmentchecker.extras.getToken
import com.app.myequipmentchecker.extras.showSnackbar
import com.app.myequipmentchecker.extras.showToast
import com.app.myequipmentchecker.model.CheckListModel
import com.app.myequipmentchecker.model.DataModel
import com.app.myequipmentchecker.model.ModelImage
import com.app.myequipmentchecker.model.ParentModel
import com.google.gson.Gson
import com.williamww.silkysignature.views.SignaturePad

import io.paperdb.Paper

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

import kotlinx.android.synthetic.main.activity_signature.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Callback
import retrofit2.Call
import retrofit2.Response

class Signature : BaseActivity() {
    /**
     * Set in findViews from the "parentmodel" extra, so any read before findViews runs throws.
     */
    lateinit var parentModel: ParentModel
    /**
     * Filled from the parent's image list only after the signature upload succeeds.
     */
    var mSelectPath: List<ModelImage> = ArrayList()
    var tag = "Signature"
    /**
     * Written by onPermissionGranted or addJpgSignatureToGallery and read by uploadSignaureImages,
     * so a signature must be saved before any upload.
     */
    lateinit var signatureFile: File
    var checkListModel: MutableList<CheckListModel> = ArrayList()
    /**
     * Null for a new report; when the intent carries a report, its id and editMode are reused.
     * onPermissionGranted then replaces it with the freshly built record.
     */
    var dataModelObj: DataModel? = null
    /**
     * Offline queue as read from Paper, changed in memory and written back whole.
     */
    var dataListToBeSend: MutableList<DataModel>? = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        setSupportActionBar(toolbar)
        backArrow(supportActionBar)
        // Paper must be initialised before the offline path reads or writes "dbkey".
        Paper.init(this)
        try {

            // A missing or unreadable extra is caught, which leaves dataModelObj null and makes
            // the submit treat the report as new.
            dataModelObj = intent.getParcelableExtra("dataModelObj")
            Log.e(tag, "data model sign" + Gson().toJson(dataModelObj))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs after setContentView because findViews touches views from the inflated layout.
        findViews()

    }

    /**
     * Writes the bitmap as a quality 100 JPEG with a random UUID name into the app's private
     * "Images" directory. The File is returned even if writing failed, because the IOException is
     * only printed.
     */
    private fun bitmapToFile(bitmap: Bitmap): File {
        // Get the context wrapper
        val wrapper = ContextWrapper(applicationContext)
        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, "${UUID.randomUUID()}.jpg")
        try {
            // Compress the bitmap and save in jpg format
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Return the saved file
        return file
    }

    override fun onPermissionGranted() {
        super.onPermissionGranted()
        // Takes the drawn signature as a bitmap, and it is saved to private storage before the
        // record that points at it is built.
        val signature = signature_pad.getSignatureBitmap()
        signatureFile = bitmapToFile(signature)
        // New reports take the current time in milliseconds as their id, while edited ones keep
        // their id so the offline queue can match the stored copy.
        val id = if (dataModelObj == null) {
            System.currentTimeMillis().toString()
        } else {
            dataModelObj!!.id
        }
        val editMode = if (dataModelObj == null) {
            false
        } else {
            dataModelObj!!.editMode
        }
        var i = 0
        // checkListModel is rebuilt on every submit from the parent checklist, each entry with its
        // flag set to true.
        checkListModel.clear()
        while (i < parentModel.checkList.size) {
            checkListModel.add(CheckListModel(
                parentModel.checkList[i].toString(),
                true
            ))
            i++
        }
        Log.e(tag, "CheckListModel : " + Gson().toJson(checkListModel))
        // Falls back to the given default when no user key is stored.
        val userFk = preferences.getString("user_fk", "")
        val date = parentModel.previousInceptionModel.date
        val location = parentModel.previousInceptionModel.location
        val reportType = parentModel.previousInceptionModel.reportType
        val risk = parentModel.previousInceptionModel.risk
        val time = parentModel.previousInceptionModel.time
        val event = parentModel.profileInformationModel.event
        val witness = parentModel.profileInformationModel.witness
        // The checklist travels twice, as this JSON string and as the checkListModel list built
        // above.
        val mCheckListString = Gson().toJson(parentModel.checkList)
        val action = parentModel.action
        val reason = parentModel.reason
        val imageList = parentModel.profileInformationModel.imageList
        // The Uri is parsed from the plain file path, so it has no scheme such as file or content.
        val signImage = Uri.parse(signatureFile.toString())
        dataModelObj = DataModel(
            id,
            userFk,
            date,
            location,
            reportType,
            risk,
            time,
            event,
            witness,
            mCheckListString,
            action,
            reason,
            imageList,
            checkListModel,
            signImage,
            editMode
        )
        Log.e(tag, "datamodel : " + Gson().toJson(dataModelObj))
        // Network state picks the path: send now, or store in the Paper queue.
        if (NetworkChangeReceiver()
                .isOnline(this)
        ) {
            sendData()
        } else {
            // Offline: queue the report in local storage to be sent later
            dataListToBeSend = Paper.book().read("dbkey")
            // Paper gives null when nothing has been stored under the key yet.
            if (dataListToBeSend == null) dataListToBeSend = ArrayList()
            Log.e(TAG, "Before : " + dataListToBeSend!!.size)
            // An edited report replaces its stored copy
            if (dataModelObj!!.editMode) run {
                // The removal happens inside the log expression, so deleting that log call would
                // stop the old copy from being removed. The break right after it stops iteration
                // on the changed list, and only the first matching id is removed.
                for (model in dataListToBeSend!!) {
                    if (dataModelObj!!.id == model.id) {
                        Log.e(
                            tag, "in loop datamodel id : " + dataModelObj!!.id + "  id " + model.id + " " + (dataModelObj!!.id == model.id) + "\nDeleted : " + dataListToBeSend!!.remove(
                                model
                            )
                        )
                        break
                    }
                }
            }
            // The new or edited record goes to the end of the queue, so an edited report moves
            // last.
            dataListToBeSend!!.add(dataModelObj!!)
            Paper.book().write("dbkey", dataListToBeSend)
            // Re-read only to log the stored count.
            val libraryData = Paper.book().read<List<DataModel>>("dbkey")
            Log.e(TAG, "After : " + libraryData.size)
            startActivity(Intent(this, SubmitReport::class.java))
            // finishAffinity closes this activity and those below it in the task, so back does not
            // return to the finished form.
            finishAffinity()
        }
    }

    private fun findViews() {
        parentModel = intent.getParcelableExtra("parentmodel")
        Log.e(tag, Gson().toJson(parentModel))
        // An empty pad only shows a toast; otherwise the base class permission check is started.
        btnSubmitReport.setOnClickListener {
            if (signature_pad.isEmpty) {
                Toast.makeText(this, "Please Sign here", Toast.LENGTH_LONG).show()
            } else {
                checkPermission()
            }
        }
        // The submit button is enabled once drawing starts and disabled when the pad is cleared.
        signature_pad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                btnSubmitReport.isEnabled = true
            }

            override fun onSigned() {
            }

            override fun onClear() {
                btnSubmitReport.isEnabled = false
            }
        })
    }

    /**
     * Posts the token, the record as JSON and the image count minus one as a string; three images
     * send "2", and an empty list sends "-1". Any status other than "0" counts as success and
     * starts the signature upload with inspection_fk from the first data row.
     */
    private fun sendData() {
        Log.e(TAG, "data jordan: " + Gson().toJson(dataModelObj).toString())
        progressDialog.show()
        val apiClient = Servicegenerator.createService(
            ApiClient::class.java
        )
        val apiToken = getToken()
        val call = apiClient.sendData(
            apiToken,
            Gson().toJson(dataModelObj).toString(),
            (parentModel.profileInformationModel.imageList.size - 1).toString()
        )
        call.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(
                call: Call<GenericClass?>,
                response: Response<GenericClass?>
            ) {
                // The dialog is dismissed before the reply is checked, so every reply path hides
                // it.
                progressDialog.dismiss()
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            // Exceptions here, such as a null message or empty data, are caught
                            // and printed, leaving the user on this screen.
                            if (response.body()!!.status != "0") {
                                showToast(this@Signature, response.body()!!.error_msg!!)
                                Log.e(
                                    tag,
                                    "inspection_fk : " + response.body()!!.data!![0]["inspection_fk"]
                                )
                                uploadSignaureImages(response.body()!!.data!![0]["inspection_fk"].toString())
                            } else {
                                showSnackbar(
                                    relParent, response.body()!!.error_msg!!
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    try {
                        Toast.makeText(this@Signature, "Server Error. Try Again Later !!", Toast.LENGTH_SHORT).show()
                        // Unsuccessful HTTP replies print the error body after the toast.
                        println(response.errorBody()!!.string())
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                progressDialog.dismiss()
                t.printStackTrace()
                // Transport failures leave the record unsent and unqueued, with only a snackbar
                // shown.
                showSnackbar(relParent, "Network Error !!")
            }
        })
    }

    /**
     * Builds a multipart request: lastId as text/plain, and the signature file under the form
     * field "userfile" with its own file name.
     */
    private fun uploadSignaureImages(lastId: String) {
        progressDialog.show()
        var body: MultipartBody.Part? = null
        var ilastid: RequestBody? = null
        try {
            ilastid = RequestBody.create(MediaType.parse("text/plain"), lastId)
            val reqFile = RequestBody.create(MediaType.parse("image/*"), signatureFile)
            body = MultipartBody.Part.createFormData("userfile", signatureFile.name, reqFile)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val apiClient = Servicegenerator.createService(
            ApiClient::class.java
        )
        // The call needs the parts built in the try block above.
        val call = apiClient.uploadSignature(ilastid!!, body)
        call.enqueue(object : Callback<GenericClass?> {
            override fun onResponse(
                call: Call<GenericClass?>,
                response: Response<GenericClass?>
            ) {
                progressDialog.dismiss()
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            Log.e(tag, "Status : " + response.body()!!.status)
                            if (response.body()!!.status != "0") {
                                // Reached only when the upload status is not "0".
                                mSelectPath = parentModel.profileInformationModel.imageList
                                // The images are queued under the inspection id, then the
                                // report is done, with or without images.
                                if (mSelectPath.size > 0) {
                                    for (image in mSelectPath) {
                                        Log.e(tag, "add image " + image.name)
                                        // Each image's name is used as a file path and queued
                                        // against the inspection id.
                                        BackgroundImageUpload(this@Signature).addFiletoUpload(
                                            lastId, File(image.name)
                                        )
                                    }
                                    BackgroundImageUpload(this@Signature).uploadNow()
                                }
                                // Runs whether or not images were queued.
                                startActivity(
                                    Intent(
                                        this@Signature,
                                        SubmitReport::class.java
                                    )
                                )
                                finishAffinity()
                            } else {
                                // A status of "0" keeps the user here and shows the server
                                // message.
                                showSnackbar(
                                    relParent, response.body()!!.error_msg!!
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    try {
                        Toast.makeText(this@Signature, "Server Error. Try Again Later !!", Toast.LENGTH_SHORT)
                            .show()
                        println(response.errorBody()!!.string())
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<GenericClass?>, t: Throwable) {
                progressDialog.dismiss()
                t.printStackTrace()
                showSnackbar(relParent, "Network Error !!")
            }
        })
    }


    /**
     * Saves the signature into the public Pictures/SignaturePad folder as Signature_ followed by
     * milliseconds and ".jpg", and points signatureFile at it. Returns true only if saving and the
     * media scan request throw no IOException.
     */
    fun addJpgSignatureToGallery(signature: Bitmap): Boolean {
        var result = false
        try {
            val photo = File(
                getAlbumStorageDir("SignaturePad"),
                String.format("Signature_%d.jpg", System.currentTimeMillis())
            )
            signatureFile = photo
            Log.e(tag, "Signfile is null :  " + (signatureFile == null))
            saveBitmapToJPG(signature, signatureFile)
            scanMediaFile(signatureFile)
            result = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * JPEG has no alpha channel, so the signature is drawn over a white ARGB_8888 canvas first,
     * which turns transparent pixels white instead of black. It compresses at quality 80 and
     * throws IOException to the caller.
     */
    @Throws(IOException::class)
    fun saveBitmapToJPG(bitmap: Bitmap, photo: File) {
        val newBitmap = Bitmap.createBitmap(
            bitmap.width, bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(newBitmap)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val stream = FileOutputStream(photo)
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        stream.close()
    }

    /**
     * Broadcasts a media scan request for the file so gallery apps can list it.
     */
    private fun scanMediaFile(photo: File) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val contentUri = Uri.fromFile(photo)
        mediaScanIntent.data = contentUri
        this.sendBroadcast(mediaScanIntent)
    }

    fun getAlbumStorageDir(albumName: String): File {
        val file = File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ), albumName
        )
        // mkdirs also returns false when the folder already exists, so this log appears on every
        // call after the first, and the path is returned either way.
        if (!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created")
        }
        Log.e(tag, "getAlbumStorageDir$file")
        return file
    }

    /**
     * Home goes back; every other item is also reported as handled by returning true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return true
    }

    /**
     * Answers the base class hook with true for this screen.
     */
    override fun useTopLayout(): Boolean {
        return true
    }

}

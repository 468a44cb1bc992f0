/*
 * Drains an offline queue of inspections whenever a connectivity broadcast finds the device
 * online. The queue is a list of DataModel stored in Paper under "dbkey". Each entry is posted on
 * its own. When the server accepts one, the returned inspection_fk is used to upload its signature
 * and queue its images with BackgroundImageUpload, and the entry is removed from storage. The
 * callback that leaves the stored list empty starts the image upload. Signatures whose upload
 * failed are stored under "sign"-prefixed keys and resent on the next online broadcast. All state
 * shared between these asynchronous callbacks lives in the Paper book.
 */
package com.app.myequipmentchecker.extras

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import android.widget.Toast

import com.app.myequipmentchecker.model.DataModel
import com.app.myequipmentchecker.model.ModelImage
import com.google.gson.Gson

import io.paperdb.Paper

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NetworkChangeReceiver : BroadcastReceiver() {
    lateinit var list: List<DataModel>
    var TAG = "NetworkChangeReceiver"
    var mSelectPath: List<ModelImage> = ArrayList()
    override fun onReceive(context: Context, intent: Intent) {
        if (isOnline(context)) {
            Toast.makeText(context, "INTERNET CONNECTED", Toast.LENGTH_LONG).show()
            // Paper has to be initialised before any Paper.book() call made by sendData and the
            // callbacks.
            Paper.init(context)
            sendData(context)
        } else {
            Toast.makeText(context, "INTERNET NOT AVAILABLE", Toast.LENGTH_LONG).show()
            Log.e(TAG, "NO INTERNET AVAILABLE")
        }
    }

    private fun sendData(context: Context) {
        // Reading a key that was never written gives null, so a fresh install skips straight to
        // the signature retry.
        val list = Paper.book().read<List<DataModel>>("dbkey")
        if (list != null && !list.isEmpty()) {
            // Each call is asynchronous, so replies, and the deletions they cause, can arrive in
            // any order.
            for (dataModelObj in list) sendDataCall(dataModelObj, context)
        }
        // Signatures whose upload failed are sent again, under their report's id.
        for (key in Paper.book().allKeys.filter { it.startsWith("sign") }) {
            // The key is deleted before the resend so that only a new failure, through onFailure,
            // writes it back.
            val sign = File(Paper.book().read<String>(key))
            Paper.book().delete(key)
            // Stripping the prefix recovers the report id, so key "sign42" resends under id "42".
            uploadSignaureImages(key.removePrefix("sign"), sign)
        }

    }

    private fun sendDataCall(dataModelObj: DataModel, context: Context) {
        val client = Servicegenerator.createService(ApiClient::class.java)
        // A model with three images is sent with count "2", and one with none is sent with "-1".
        client.sendData(getToken(), Gson().toJson(dataModelObj).toString(), (dataModelObj.imageList.size - 1).toString()).enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>?, response: Response<GenericClass>?) {
                // On an HTTP error the model is not deleted, so it is posted again on the next
                // online broadcast.
                if (!response!!.isSuccessful) {
                    try {
                        val responseBody = response.errorBody().string()
                        System.out.println(responseBody)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return
                }
                if (response.body() != null) {

                    try {
                        // Any status other than "0", null included, counts as accepted; with "0"
                        // the model stays queued.
                        if (response.body().status != "0") {
                            // A null or empty data list throws here, the catch below prints it,
                            // and the model stays queued.
                            Log.e(TAG, "inspection_fk : " + response.body().data!![0]["inspection_fk"].toString())

                            uploadSignaureImages(response.body().data!![0]["inspection_fk"].toString(), File(dataModelObj.sign.toString()))

                            mSelectPath = dataModelObj.imageList

                            if (mSelectPath.size > 0) {
                                for (modelImage in mSelectPath) {
                                    Log.e(TAG, "add image " + modelImage.name)
                                    // A new BackgroundImageUpload is made per image, and each file
                                    // is added under the report's inspection_fk.
                                    val upload = BackgroundImageUpload(context)
                                    upload.addFiletoUpload(response.body().data!![0]["inspection_fk"].toString(), File(modelImage.name))

                                }

                            }
                            // The list is read again after the delete, so only the reply that
                            // removes the last entry starts uploadNow.
                            deleteObject(dataModelObj)
                            val list = Paper.book().read<List<DataModel>>("dbkey")
                            if (list != null && list.isEmpty()) {
                                val upload = BackgroundImageUpload(context)
                                upload.uploadNow()
                            }


                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return
                }
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                // A transport failure leaves the model in storage for the next broadcast.
                t!!.printStackTrace()
            }
        })


    }

    /**
     * Works on the list as currently stored, not the one read when the drain began, so removals
     * made by earlier replies are kept. The result is written back under the same key.
     */
    private fun deleteObject(dataModelObj: DataModel) {
        val list: MutableList<DataModel> = Paper.book().read<MutableList<DataModel>>("dbkey")
        for (i in list.indices) {
            if (dataModelObj.id == list[i].id) {
                list.remove(dataModelObj)
                break
            }
        }
        Paper.book().write("dbkey", list)
    }

    /**
     * Builds a text/plain id part and an image part named userfile from the file's name, then
     * posts both with uploadSignature. Only a transport failure stores the file path for a later
     * retry; an HTTP error does not.
     */
    private fun uploadSignaureImages(insertId: String, sign: File) {
        var fileToUpload: MultipartBody.Part? = null
        lateinit var id: RequestBody

        try {
            id = RequestBody.create(MediaType.parse("text/plain"), insertId)
            val requestBody = RequestBody.create(MediaType.parse("image/*"), sign)
            fileToUpload = MultipartBody.Part.createFormData("userfile", sign.name, requestBody)
        } catch (e: Exception) {

            e.printStackTrace()
        }

        val client = Servicegenerator.createService(ApiClient::class.java)
        client.uploadSignature(id, fileToUpload).enqueue(object : Callback<GenericClass> {
            override fun onResponse(call: Call<GenericClass>?, response: Response<GenericClass>?) {

                if (!response!!.isSuccessful) {
                    try {
                        val responseBody = response.errorBody().string()
                        System.out.println(responseBody)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return
                }
                if (response.body() != null) {
                    try {
                        if (response.body().status == "0") {


                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onFailure(call: Call<GenericClass>?, t: Throwable?) {
                t!!.printStackTrace()
                // The report is already sent and dropped from the queue, so the signature is kept
                // for the next time the network comes back.
                Paper.book().write("sign$insertId", sign.path)
            }
        })


    }


    /**
     * True only when an active network exists and reports itself connected. A connecting or absent
     * network gives false.
     */
    fun isOnline(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return if (networkInfo != null && networkInfo.isConnected) {
            true
        } else false
    }
}

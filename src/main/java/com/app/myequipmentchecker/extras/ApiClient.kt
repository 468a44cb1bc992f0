/*
 * Declares the app's HTTP endpoints for Retrofit, and each method returns a Call<GenericClass>
 * that the caller runs itself. The form and query endpoints take the token as a parameter. Every
 * multipart endpoint carries its token fixed in the path's query string instead. Multipart text
 * fields are passed as RequestBody values. The optional image is a ready-built MultipartBody.Part,
 * so the caller chooses its form name and file name.
 */
package com.app.myequipmentchecker.extras

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiClient {

    //LOGIN
    @POST("userLogin")
    @FormUrlEncoded
    fun login(@Field("token") token: String, @Field("email") email: String, @Field("password") password: String): Call<GenericClass>


    //CHECK LOGIN USER ACTIVATION
    @GET("checkLoginUserActivation")
    fun checkLoginUserActivation(@Query("token") token: String, @Query("user_id") user_id: String): Call<GenericClass>


    //EDIT PROFILE
    @GET("edit_profile")
    fun getData(@Query("token") token: String, @Query("user_id") user_id: String): Call<GenericClass>

    //UPDATE PROFILE
    @Multipart
    @POST("update_profile?token=YOUR_API_TOKEN")
    fun update_profile(@Part("user_id") user_id: RequestBody, @Part("name") name: RequestBody, @Part("email") email: RequestBody,
                       @Part("department") department: RequestBody, @Part("person_name") person_name: RequestBody,
                       @Part("person_email") person_email: RequestBody, @Part("compony_name") compony_name: RequestBody, @Part image: MultipartBody.Part?): Call<GenericClass>



    //REGISTER USER / SIGN UP
    @Multipart
    @POST("registerUser?token=YOUR_API_TOKEN")
    fun registerUser(@Part("name") name: RequestBody, @Part("email") email: RequestBody,
                     @Part("password") password: RequestBody?, @Part("department") department: RequestBody,
                     @Part("person_name") person_name: RequestBody,
                     @Part("person_email") person_email: RequestBody, @Part("compony_name") compony_name: RequestBody, @Part image: MultipartBody.Part?): Call<GenericClass>


    //FORGOT password
    @GET("forgotPassword")
    fun forgotPassword(@Query("token") token: String, @Query("email") email: String): Call<GenericClass>


    //CHANGE password
    @POST("changePassword")
    @FormUrlEncoded
    fun changePassword(@Field("token") token: String, @Field("user_fk") userId: String, @Field("oldPassword") oldPassword: String, @Field("newPassword") newPassword: String): Call<GenericClass>


    /**
     * NetworkChangeReceiver sends a report's inspection_fk as id here. It sends the signature file
     * as a part named userfile.
     */
    @Multipart
    @POST("uploadImage?token=YOUR_API_TOKEN")
    fun uploadSignature(@Part("id") id: RequestBody, @Part image: MultipartBody.Part?): Call<GenericClass>

    /**
     * Same id-plus-image shape as uploadSignature, but posted to a different path.
     */
    @Multipart
    @POST("uploadImageWithId?token=YOUR_API_TOKEN")
    fun uploadMultipleImages(@Part("id") id: RequestBody, @Part image: MultipartBody.Part?): Call<GenericClass>

    /**
     * data is the whole inspection serialized to JSON by Gson. NetworkChangeReceiver sends count
     * as the image list size minus one, so three images give "2".
     */
    @POST("sendInspection")
    @FormUrlEncoded
    fun sendData(@Field("token") token: String, @Field("data") data: String, @Field("count") count: String): Call<GenericClass>

    /**
     * Takes the same token and user_id query pair as getData and checkLoginUserActivation.
     */
    @GET("previous_report")
    fun previousReport(@Query("token") token: String, @Query("user_id") user_id: String): Call<GenericClass>


}

/*
 * Builds Retrofit service implementations against getBaseUrl(), with Gson converting the bodies.
 * One Retrofit.Builder is shared by every call. Each createService call attaches a new OkHttp
 * client with 15-minute read and connect timeouts, then builds the Retrofit instance and creates
 * the service.
 */
package com.app.myequipmentchecker.extras

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Servicegenerator {

    private val builder = Retrofit.Builder()
            .baseUrl(getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())

    fun <S> createService(serviceClass: Class<S>): S {

        val logging = HttpLoggingInterceptor()
        // Request URLs and bodies carry passwords and tokens, so they are not logged
        logging.level = HttpLoggingInterceptor.Level.NONE
        val httpClient = OkHttpClient.Builder()
        httpClient.readTimeout(15, TimeUnit.MINUTES)
        httpClient.connectTimeout(15, TimeUnit.MINUTES)
        httpClient.addInterceptor(logging)

        // client() sets the client on the shared builder, so each call replaces the client the
        // previous call set.
        val retrofit = builder.client(httpClient.build()).build()
        return retrofit.create(serviceClass)
    }
}

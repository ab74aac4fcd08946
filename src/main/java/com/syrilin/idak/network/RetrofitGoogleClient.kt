/*
 * Builds a single Retrofit instance at construction, with an OkHttp client that has 30-second
 * connect, write and read timeouts, a default Gson converter, and the Google base URL read from
 * string resources. Callers create services such as RetrofitGoogleService from the retrofit
 * property.
 */
package com.syrilin.idak.network

import com.google.gson.GsonBuilder
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitGoogleClient {
    var retrofit: Retrofit

    /**
     * Runs on every construction, so each RetrofitGoogleClient gets its own OkHttp client and
     * connection pool, and the application context must already be available.
     */
    init {
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS)

        // The base URL is the google_api_base_url setting. The service paths begin with "/", so
        // they resolve from the host root.
        retrofit = Retrofit.Builder()
            .baseUrl(IdakApplzication.applicationContext().getString(R.string.google_api_base_url))
            .addConverterFactory(buildGsonConverterFactory())
            .client(okHttpClientBuilder.build())
            .build()
    }

    private fun buildGsonConverterFactory(): GsonConverterFactory {
        val parser = GsonBuilder()
        val gson = parser.create()

        return GsonConverterFactory.create(gson)
    }
}

package com.syrilin.idak.network

import com.google.gson.GsonBuilder
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the Retrofit instance for the listings backend. The base URL is the api_base_url
 * setting (res/values/strings_core.xml); it must end with "/", as the paths in RetrofitService
 * are relative.
 */
class RetrofitClient {
    var retrofit: Retrofit

    init {
        val okHttpClientBuilder = OkHttpClient.Builder()
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
        okHttpClientBuilder.writeTimeout(30, TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(30, TimeUnit.SECONDS)

        retrofit = Retrofit.Builder()
            .baseUrl(IdakApplzication.applicationContext().getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(okHttpClientBuilder.build())
            .build()
    }
}

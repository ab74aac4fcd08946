/*
 * Obtains the Google Retrofit client from the container and turns it into a RetrofitGoogleService.
 * The client must therefore be bound before this service is requested.
 */
package com.syrilin.idak

import com.syrilin.idak.network.RetrofitGoogleClient
import com.syrilin.idak.network.RetrofitGoogleService

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

object RetrofitGoogleServiceProvider: (NoArgSimpleBindingKodein<*>) -> RetrofitGoogleService {
    override fun invoke(di: NoArgSimpleBindingKodein<*>): RetrofitGoogleService {
        val retrofitClient: RetrofitGoogleClient = di.dkodein.Instance(
            type = TT(
                object : TypeReference<RetrofitGoogleClient>() {}
            ),
            tag = null
        )
        // Retrofit's create builds a runtime proxy that implements the service interface from its
        // annotations.
        return retrofitClient.retrofit.create(RetrofitGoogleService::class.java)
    }
}

/*
 * Resolves the RetrofitClient binding and returns a RetrofitService generated from that client's
 * Retrofit instance.
 */
package com.syrilin.idak

import com.syrilin.idak.network.RetrofitClient
import com.syrilin.idak.network.RetrofitService

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgSimpleBindingKodein

object RetrofitServiceProvider: (NoArgSimpleBindingKodein<*>) -> RetrofitService {
    override fun invoke(di: NoArgSimpleBindingKodein<*>): RetrofitService {
        val retrofitClient: RetrofitClient = di.dkodein.Instance(
            type = TT(
                object : TypeReference<RetrofitClient>() {}
            ),
            tag = null
        )
        // The service shares the base setup held by the client's Retrofit instance, because create
        // uses that instance to build the proxy.
        return retrofitClient.retrofit.create(RetrofitService::class.java)
    }
}

/*
 * Returns a new RetrofitGoogleClient on every call without reading anything from the container.
 */
package com.syrilin.idak

import com.syrilin.idak.network.RetrofitGoogleClient

import org.kodein.di.bindings.NoArgSimpleBindingKodein

object RetrofitGoogleClientProvider: (NoArgSimpleBindingKodein<*>) -> RetrofitGoogleClient {
    override fun invoke(di: NoArgSimpleBindingKodein<*>): RetrofitGoogleClient {
        return RetrofitGoogleClient()
    }
}

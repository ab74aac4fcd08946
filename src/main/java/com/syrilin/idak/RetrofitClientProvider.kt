/*
 * Returns a new RetrofitClient on every call, ignoring the container receiver entirely.
 */
package com.syrilin.idak

import com.syrilin.idak.network.RetrofitClient

import org.kodein.di.bindings.NoArgSimpleBindingKodein

object RetrofitClientProvider: (NoArgSimpleBindingKodein<*>) -> RetrofitClient {
    override fun invoke(di: NoArgSimpleBindingKodein<*>): RetrofitClient {
        return RetrofitClient()
    }
}

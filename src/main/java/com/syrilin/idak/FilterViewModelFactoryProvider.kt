/*
 * Resolves the mobile API repository and the app database from the container and returns a new
 * filter view-model factory built from them. It resolves them again on each invocation.
 */
package com.syrilin.idak

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.MobileApiRepo
import com.syrilin.idak.ui.filters.FilterViewModelFactory

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgBindingKodein

object FilterViewModelFactoryProvider: (NoArgBindingKodein<*>) -> FilterViewModelFactory {
    override fun invoke(di: NoArgBindingKodein<*>): FilterViewModelFactory {
        val apiRepository: MobileApiRepo =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<MobileApiRepo>() {}
                ),
                tag = null
            )
        val database: AppDatabase =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<AppDatabase>() {}
                ),
                tag = null
            )

        // The repository goes first and the database second, matching the constructor's positional
        // parameters.
        return FilterViewModelFactory(
            apiRepository,
            database
        )
    }
}

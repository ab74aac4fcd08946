/*
 * Supplies the slider-routing view-model factory by fetching the mobile API repository and the app
 * database from the container, each by its exact type with no tag. It repeats the lookup on every
 * invocation.
 */
package com.syrilin.idak

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.MobileApiRepo
import com.syrilin.idak.ui.landing.SliderRoutingViewModelFactory

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgBindingKodein

object SliderRoutingViewModelFactoryProvider: (NoArgBindingKodein<*>) -> SliderRoutingViewModelFactory {
    override fun invoke(di: NoArgBindingKodein<*>): SliderRoutingViewModelFactory {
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

        // Arguments go in constructor order: the repository first, then the database.
        return SliderRoutingViewModelFactory(
            apiRepository,
            database
        )
    }
}

/*
 * Builds a HomeViewModelFactory from the container's category repository, property repository and
 * AppDatabase each time this binding lambda runs.
 */
package com.syrilin.idak

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.PropertyCategoryRepo
import com.syrilin.idak.repository.PropertyRepo
import com.syrilin.idak.ui.home.HomeViewModelFactory
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

/**
 * Lookup is by type, so each of the three types needs a binding.
 */
internal val HomeViewModelFactoryBinding: NoArgBindingKodein<*>.() -> HomeViewModelFactory = {
    HomeViewModelFactory(instance<PropertyCategoryRepo>(), instance<PropertyRepo>() ,instance<AppDatabase>())
}

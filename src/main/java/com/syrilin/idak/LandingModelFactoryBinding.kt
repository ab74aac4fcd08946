/*
 * Builds a LandingModelFactory from the container's MobileApiRepo, ListingRepo and AppDatabase
 * each time this Kodein binding runs.
 */
package com.syrilin.idak

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo
import com.syrilin.idak.ui.landing.LandingModelFactory
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

/**
 * Each instance<T>() call resolves by type, so all three types must be bound in the container.
 */
internal val LandingModelFactoryBinding: NoArgBindingKodein<*>.() -> LandingModelFactory = {
    LandingModelFactory(instance<MobileApiRepo>(), instance<ListingRepo>(), instance<AppDatabase>())
}

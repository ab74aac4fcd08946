/*
 * Builds a SearchNewViewModelFactory from the container's ListingRepo, MobileApiRepo and
 * AppDatabase each time this Kodein binding lambda runs.
 */
package com.syrilin.idak

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo
import com.syrilin.idak.ui.search.newDesign.SearchNewViewModelFactory
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

/**
 * The order here is ListingRepo and then MobileApiRepo, which is the reverse of the landing
 * binding's order.
 */
internal val SearchNewViewModelFactoryBinding: NoArgBindingKodein<*>.() -> SearchNewViewModelFactory = {
    SearchNewViewModelFactory(instance<ListingRepo>(), instance<MobileApiRepo>(), instance<AppDatabase>())
}

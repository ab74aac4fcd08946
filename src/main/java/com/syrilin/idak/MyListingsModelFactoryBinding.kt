/*
 * Builds a MyListingsModelFactory from the container's UserRepo, ListingRepo and BoostingRepo each
 * time this Kodein binding lambda runs.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.BoostingRepo
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.UserRepo
import com.syrilin.idak.ui.myListings.data.MyListingsModelFactory
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

/**
 * UserRepo and BoostingRepo are the same types that the monetization factory binding resolves.
 */
internal val MyListingsModelFactoryBinding: NoArgBindingKodein<*>.() -> MyListingsModelFactory = {
    MyListingsModelFactory(instance<UserRepo>(), instance<ListingRepo>(), instance<BoostingRepo>())
}

/*
 * Creates a ListingMapViewModelFactory each time this Kodein binding runs, giving it the
 * ListingRepo resolved from the container.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.ui.map.ListingMapViewModelFactory
import org.kodein.di.bindings.NoArgBindingKodein
import org.kodein.di.generic.instance

internal val ListingMapViewModelFactoryBinding: NoArgBindingKodein<*>.() -> ListingMapViewModelFactory = {
    ListingMapViewModelFactory(instance<ListingRepo>())
}

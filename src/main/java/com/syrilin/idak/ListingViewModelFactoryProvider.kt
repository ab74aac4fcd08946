/*
 * Produces the listing view-model factory from two container lookups, one for the listing
 * repository and one for the mobile API repository. Both use untagged bindings and are resolved
 * again on each call.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo
import com.syrilin.idak.ui.listing.ListingViewModelFactory

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgBindingKodein

object ListingViewModelFactoryProvider: (NoArgBindingKodein<*>) -> ListingViewModelFactory {
    override fun invoke(di: NoArgBindingKodein<*>): ListingViewModelFactory {
        val listingRepo: ListingRepo =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<ListingRepo>() {}
                ),
                tag = null
            )
        val apiRepository: MobileApiRepo =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<MobileApiRepo>() {}
                ),
                tag = null
            )

        // The two repositories have different types, so swapping these arguments would fail to
        // compile rather than pass silently.
        return ListingViewModelFactory(
            listingRepo,
            apiRepository
        )
    }
}

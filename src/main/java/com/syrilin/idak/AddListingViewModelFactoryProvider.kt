/*
 * Builds the add-listing view-model factory by resolving five dependencies from the Kodein
 * container and passing them to its constructor. The object is itself a function from the binding
 * receiver to the factory, so it can be handed to the container as a binding body. Every call to
 * invoke resolves all five dependencies again and constructs a new factory.
 */
package com.syrilin.idak

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.CitiesRepo
import com.syrilin.idak.repository.GooglePlacesRepo
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo
import com.syrilin.idak.ui.addListing.AddListingViewModelFactory

import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.bindings.NoArgBindingKodein

object AddListingViewModelFactoryProvider: (NoArgBindingKodein<*>) -> AddListingViewModelFactory {
    override fun invoke(di: NoArgBindingKodein<*>): AddListingViewModelFactory {
        // Wrapping an anonymous TypeReference subclass in TT keeps the full generic type at
        // runtime. The null tag asks for the untagged binding, so a missing binding makes
        // resolution fail before any factory exists.
        val googleApiRepository: GooglePlacesRepo =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<GooglePlacesRepo>() {}
                ),
                tag = null
            )
        val apiRepository: ListingRepo =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<ListingRepo>() {}
                ),
                tag = null
            )
        val mobileAppApiRepository: MobileApiRepo =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<MobileApiRepo>() {}
                ),
                tag = null
            )
        val countryApiRepository: CitiesRepo =
            di.dkodein.Instance(
                type = TT(
                    object : TypeReference<CitiesRepo>() {}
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

        // Arguments are positional, so their order must follow the factory constructor's parameter
        // order exactly.
        return AddListingViewModelFactory(
            googleApiRepository,
            apiRepository,
            mobileAppApiRepository,
            countryApiRepository,
            database
        )
    }
}

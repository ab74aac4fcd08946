/*
 * Builds the add-listing view model from the four repositories and the database it holds, adding
 * the main dispatcher. modelClass is not consulted, so every requested T receives an
 * AddListingViewModel.
 */
package com.syrilin.idak.ui.addListing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.CitiesRepo
import com.syrilin.idak.repository.GooglePlacesRepo
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo

import kotlinx.coroutines.Dispatchers

class AddListingViewModelFactory(
    val googlePlacesRepo: GooglePlacesRepo,
    val listingRepo: ListingRepo,
    val mobileApiRepo: MobileApiRepo,
    val citiesRepo: CitiesRepo,
    val appDatabase: AppDatabase
) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Each call creates a fresh view model that shares the same repository and database
        // instances.
        return AddListingViewModel(
            googlePlacesRepo,
            listingRepo,
            mobileApiRepo,
            citiesRepo,
            appDatabase,
            Dispatchers.Main
        ) as T
    }
}

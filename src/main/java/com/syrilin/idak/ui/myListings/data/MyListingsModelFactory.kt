/*
 * Builds MyListingViewModel for ViewModelProvider, handing it the three repositories and
 * Dispatchers.Main so its coroutines set LiveData values on the main thread.
 */
package com.syrilin.idak.ui.myListings.data

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.repository.BoostingRepo
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.UserRepo

import kotlinx.coroutines.Dispatchers

class MyListingsModelFactory(
    private val userRepo: UserRepo,
    private val listingRepo: ListingRepo,
    private val boostingRepo: BoostingRepo
) :
    ViewModelProvider.NewInstanceFactory() {

    /**
     * Ignores modelClass and always returns a MyListingViewModel cast to T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return MyListingViewModel(
            userRepo, listingRepo, boostingRepo, Dispatchers.Main
        ) as T
    }
}

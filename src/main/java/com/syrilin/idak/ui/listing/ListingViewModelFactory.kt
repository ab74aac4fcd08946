/*
 * Builds ListingViewModel from the two repositories, with Dispatchers.Main as its coroutine
 * context.
 */
package com.syrilin.idak.ui.listing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo

import kotlinx.coroutines.Dispatchers

/**
 *   Factory class for [ListingViewModel]
 **/
@Suppress("UNCHECKED_CAST")
class ListingViewModelFactory (
    var listingRepo : ListingRepo,
    var mobileRepo: MobileApiRepo
): ViewModelProvider.Factory{
    /**
     * modelClass is ignored, so the unchecked cast only holds when a ListingViewModel is
     * requested.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ListingViewModel(listingRepo, mobileRepo ,  Dispatchers.Main) as T
    }

}

package com.syrilin.idak.ui.map

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.repository.ListingRepo

import kotlinx.coroutines.Dispatchers

/**
 *   Factory class for [ListingMapViewModel]
 **/
@Suppress("UNCHECKED_CAST")
class ListingMapViewModelFactory(
    var listingRepo: ListingRepo
) : ViewModelProvider.Factory {
    /**
     * Builds a ListingMapViewModel on the main dispatcher, which it needs because it sets LiveData
     * values directly.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ListingMapViewModel(listingRepo, Dispatchers.Main) as T
    }
}

/*
 * Builds the search view model with its repositories and database for ViewModelProvider.
 */
package com.syrilin.idak.ui.search.newDesign

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo
import kotlinx.coroutines.Dispatchers

class SearchNewViewModelFactory(private val listingRepo: ListingRepo,
                                private val mobileRepo: MobileApiRepo,
                                private  val appDatabase: AppDatabase) :
    ViewModelProvider.NewInstanceFactory()
{
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass and always returns a SearchNewViewModel, passing Dispatchers.Main as
        // its UI context.
        return SearchNewViewModel(listingRepo,mobileRepo,appDatabase, Dispatchers.Main) as T
    }
}

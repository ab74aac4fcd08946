/*
 * Builds the landing view model from the two repositories and the database, adding Dispatchers.IO
 * as its fourth argument; create ignores modelClass and always returns a LandingViewModel cast to
 * the asked type.
 */
package com.syrilin.idak.ui.landing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo
import kotlinx.coroutines.Dispatchers

class LandingModelFactory constructor(
    val homeRepo: MobileApiRepo,
    val listingRepo: ListingRepo,
    val appDatabase: AppDatabase,

    ) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return (LandingViewModel(this.homeRepo, this.listingRepo, this.appDatabase, Dispatchers.IO) as T)
    }
}

/*
 * Builds SliderRoutingViewModel with the injected repository and database, and runs its coroutines
 * on Dispatchers.IO.
 */
package com.syrilin.idak.ui.landing

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.MobileApiRepo

import kotlinx.coroutines.Dispatchers

class SliderRoutingViewModelFactory(val homeRepo: MobileApiRepo, val appDatabase: AppDatabase) :
    ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Always returns a SliderRoutingViewModel, whatever modelClass asks for; the unchecked
        // cast holds only when this factory is used for that class.
        return SliderRoutingViewModel(homeRepo,appDatabase, Dispatchers.IO) as T
    }
}

/*
 * Builds a FilterViewModel on Dispatchers.Main from the given repository and database. It ignores
 * `modelClass` and casts the result to the requested type.
 */
package com.syrilin.idak.ui.filters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.MobileApiRepo

import kotlinx.coroutines.Dispatchers

class FilterViewModelFactory(private val mobileRepo: MobileApiRepo,
                             private val appDatabase: AppDatabase) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {

        return FilterViewModel(mobileRepo, appDatabase, Dispatchers.Main) as T;
    }
}

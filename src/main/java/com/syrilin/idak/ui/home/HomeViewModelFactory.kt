/*
 * Builds HomeViewModel from the injected repositories and database with Dispatchers.Main, so
 * LiveData values set in its coroutines are set on the main thread. modelClass is ignored, and the
 * result is always a HomeViewModel cast to T.
 */
package com.syrilin.idak.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.repository.PropertyCategoryRepo
import com.syrilin.idak.repository.PropertyRepo

import kotlinx.coroutines.Dispatchers

class HomeViewModelFactory(
    private val propertyCategoryRepo: PropertyCategoryRepo,
    private val propertyRepo: PropertyRepo,
    private val appDatabase: AppDatabase
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return HomeViewModel(propertyCategoryRepo, propertyRepo, appDatabase, Dispatchers.Main) as T
    }
}

/*
 * Loads property categories and recent properties for the home screen and exposes them, along with
 * loading, error and bottom-sheet state, as read-only LiveData backed by private mutable fields.
 * Construction starts both loads at once as separate coroutines. Categories are shown first from
 * the local database cache, then replaced by the repository result, which also rewrites the cache.
 * Both loads report failures through the same error LiveData, so whichever fails last sets the
 * value observers see.
 */
package com.syrilin.idak.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.Property
import com.syrilin.idak.model.PropertyCategory
import com.syrilin.idak.repository.PropertyCategoryRepo
import com.syrilin.idak.repository.PropertyRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class HomeViewModel(
    private val propertyCategoryRepo: PropertyCategoryRepo,
    val propertyRepo: PropertyRepo,
    private val appDatabase: AppDatabase,
    uiContext: CoroutineContext
) : BaseViewModel(uiContext) {

    private val errorMessageState = MutableLiveData<Exception>()
    private var loadingCategoriesDataState = MutableLiveData<Boolean>()
    private var bottomSheetStateState = MutableLiveData<Int>()
    private val propertyCategoriesListState = MutableLiveData<List<PropertyCategory>>()
    private val recentPropertyListState = MutableLiveData<List<Property>>()

    //region getters
    val errorMessage: LiveData<Exception> get() = errorMessageState
    val loadingCategoriesData: LiveData<Boolean> get() = loadingCategoriesDataState
    val bottomSheetState: LiveData<Int> get() = bottomSheetStateState
    val propertyCategoryList: LiveData<List<PropertyCategory>> get() = propertyCategoriesListState
    val recentPropertyList: LiveData<List<Property>> get() = recentPropertyListState
    //endregion

    init {
        // Set before either load starts, so observers see loading until the repository answers;
        // the cache read does not clear it.
        loadingCategoriesDataState.value = true
        getPropertyCategories()
        getRecentProperties()
    }

    fun updateBottomSheetState(state: Int) {
        bottomSheetStateState.value = state
    }

    private fun getPropertyCategories(): Job = launch {
        val categories = appDatabase.propertyCategoryDao().getAll()
        // An empty cache leaves the list unset instead of publishing an empty list.
        if (categories.isNotEmpty()) {
            propertyCategoriesListState.value = categories
        }

        val result = propertyCategoryRepo.getPropertyCategories()
        // Cleared on both success and error, before the result is handled.
        loadingCategoriesDataState.value = false
        when (result) {
            is ResultWrapper.Value -> result.value?.let {
                // Dropping before inserting leaves the cache holding only the latest set.
                appDatabase.propertyCategoryDao().drop()
                appDatabase.propertyCategoryDao().insert(it)
                propertyCategoriesListState.value = it
            }
            is ResultWrapper.Error ->
                errorMessageState.value = result.error
        }
    }

    /**
     * Uses no cache; the list changes only on a non-null success.
     */
    private fun getRecentProperties(): Job = launch {
        val result = propertyRepo.getRecentProperty()
        when (result) {
            is ResultWrapper.Value -> result.value?.let {
                recentPropertyListState.value = it
            }
            is ResultWrapper.Error ->
                errorMessageState.value = result.error
        }
    }
}

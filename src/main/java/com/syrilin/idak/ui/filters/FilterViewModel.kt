/*
 * Loads categories for the filter screen and exposes loading, error and data state through
 * LiveData. Main categories come from the Room table when it is not empty; otherwise they come
 * from the network. Subcategories always come from the network and replace the cached
 * subcategories. Coroutines run in BaseViewModel on the supplied `uiContext`, so the `.value`
 * writes happen there. `listingFilterModel` holds the current filter for the screens sharing this
 * model.
 */
package com.syrilin.idak.ui.filters

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.ListingFilterModel
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.repository.MobileApiRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FilterViewModel(private val mobileRepo: MobileApiRepo,
                      private val appDatabase: AppDatabase,
                      uiContext: CoroutineContext)
    : BaseViewModel(uiContext) {

    private val errorMessageState = MutableLiveData<Exception>()
    private val noDataAvailableState = MutableLiveData<Boolean>()
    private val loadProgressState = MutableLiveData<Boolean>()
    private val mainCategoriesState = MutableLiveData<List<MainCategory>>()
    private val subCategoriesState = MutableLiveData<List<SubCategory>>()

    var listingFilterModel: ListingFilterModel = ListingFilterModel();

    val errorMessage: LiveData<Exception>
        get() = errorMessageState


    val noDataAvailableObserver: MutableLiveData<Boolean>
        get() = noDataAvailableState

    val loadProgressObservable: MutableLiveData<Boolean>
        get() = loadProgressState

    val mainCategoriesObservable: MutableLiveData<List<MainCategory>>
        get() = mainCategoriesState

    val subCategoriesObservable: MutableLiveData<List<SubCategory>>
        get() = subCategoriesState

    /**
     * Progress is set true first and back to false on every path: a cache hit, a network value, or
     * an error. The returned Job lets the caller wait for or cancel the load.
     */
    fun getMainCategoryList(): Job {
        return launch {

            loadProgressState.value = true

            val mainCategories = appDatabase.categoriesDao().getAllMainCategories();

            // A non-empty table skips the network entirely. Main categories fetched from the
            // network are not written to the database here, so the network is called again while
            // the table stays empty.
            if (mainCategories.isNotEmpty()) {
                mainCategoriesState.value = mainCategories;
                loadProgressState.value = false
                return@launch
            }

            val response = mobileRepo.getMainCategories();
            when (response) {

                is ResultWrapper.Value -> {

                    // A null value leaves the previous list in place, and observers get no new
                    // emission.
                    if (response.value != null) {
                        mainCategoriesState.value = response.value!!
                    }

                    loadProgressState.value = false
                }

                is ResultWrapper.Error -> {
                    errorMessageState.value = response.error
                    loadProgressState.value = false
                }

            }


        }
    }

    /**
     * No cache is read here; every call goes to the network with the main category's `_id`.
     */
    fun getSubCategories(mainCategory: MainCategory): Job {

        return launch {

            loadProgressState.value = true;

            val response = mobileRepo.getSubCategories(mainCategory._id);

            when (response) {

                is ResultWrapper.Value -> {
                    if (response.value == null) {
                        loadProgressState.value = false

                    } else {
                        // Observers get the list before the database write, so a failure in the
                        // DAO calls does not hold back the UI.
                        subCategoriesState.value = response.value

                        // Dropping before inserting leaves the table holding only the most
                        // recently fetched category's subcategories.
                        appDatabase.categoriesDao().dropSubCategories();

                        appDatabase.categoriesDao().insertSubCategories(response.value)

                        loadProgressState.value = false

                    }
                }

                is ResultWrapper.Error -> {
                    errorMessageState.value = response.error
                    loadProgressState.value = false
                }

            }


        }
    }
}

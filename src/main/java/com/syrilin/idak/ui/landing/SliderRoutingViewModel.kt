/*
 * Loads a single subcategory by id for the routing screen and reports the outcome through
 * LiveData. getSubCategory starts a coroutine that calls the repository, then posts either the
 * subcategory or an exception, clearing the loading flag in every branch. The backing
 * MutableLiveData fields stay private; the public getters expose them to observers.
 */
package com.syrilin.idak.ui.landing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.repository.MobileApiRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class SliderRoutingViewModel(private val mobileRepo: MobileApiRepo, private val appDatabase: AppDatabase,
                             uiContext: CoroutineContext
) : BaseViewModel(uiContext) {

    /**
     * Only errorMessage is typed as read-only LiveData; the other getters hand out the mutable
     * objects themselves.
     */
    val errorMessage: LiveData<Exception>
        get() = errorMessageState

    val noDataAvailable: MutableLiveData<Boolean>
        get() = noDataState

    val loadingProgress: MutableLiveData<Boolean>
        get() = loadingProgressState

    val subCategory: MutableLiveData<SubCategory>
        get() = subCategoryState


    private val errorMessageState= MutableLiveData<Exception>()
    private val noDataState= MutableLiveData<Boolean>()
    private val loadingProgressState = MutableLiveData<Boolean>()

    private val subCategoryState = MutableLiveData<SubCategory>()

    /**
     * Runs in the coroutine scope of BaseViewModel; the factory supplies Dispatchers.IO, so values
     * are sent with postValue, which is allowed off the main thread.
     */
    fun getSubCategory(subCategoryId : String) = launch{
        loadingProgressState.postValue(true)
        val result = mobileRepo.getSubCategory(subCategoryId)
        when(result){
            is ResultWrapper.Value -> {
                // A null value is posted as an error, so the routing screen closes.
                if(result.value!=null){
                    subCategoryState.postValue(result.value)
                    loadingProgressState.postValue(false)
                } else {
                    loadingProgressState.postValue(false)
                    errorMessageState.postValue(Exception("No subcategory $subCategoryId"))
                }
            }
            is ResultWrapper.Error -> {
                // Failures from the repository are passed through unchanged, so observers receive
                // the original exception.
                loadingProgressState.postValue(false)
                errorMessageState.postValue(result.error)
            }
        }
    }

}

/*
 * Loads FAQ entries from MobileApiRepo in a coroutine and publishes the outcome as read-only
 * LiveData: the list, the last error and an initial-loading flag. Values are set with value, not
 * postValue, so the coroutine must run on the main thread given by uiContext.
 */
package com.syrilin.idak.ui.faq

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.FaqModel
import com.syrilin.idak.repository.MobileApiRepo

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

class FaqViewModel(val mobileRepo: MobileApiRepo, uiContext: CoroutineContext) : BaseViewModel(uiContext) {

    private val initialLoadingState = MutableLiveData<Boolean>()
    private val errorMessageState = MutableLiveData<Exception>()
    private val faqListState = MutableLiveData<List<FaqModel>>()

    fun getInitialLoading(): LiveData<Boolean> {
        return initialLoadingState
    }

    fun getErrorMessage(): LiveData<Exception> {
        return errorMessageState
    }

    fun getFaqList(): LiveData<List<FaqModel>> {
        return faqListState
    }

    /**
     * The flag turns true before the repository call, and each result branch turns it false,
     * except a Value holding null, which leaves both list and flag unchanged.
     */
    fun loadFaqList(): Job = launch {

        initialLoadingState.value = true

        val result = mobileRepo.getFaqs()

        when(result) {
            is ResultWrapper.Value -> {
                result.value?.let { results ->
                    faqListState.value = results
                    initialLoadingState.value = false
                }
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = result.error
                initialLoadingState.value = false
            }
        }
    }
}

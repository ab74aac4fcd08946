/*
 * A ViewModel that is also a CoroutineScope, so coroutines launched on it run in the given
 * uiContext under the shared jobTracker Job. Subclasses report failures and loading through
 * protected MutableLiveData, which is exposed read-only as error and loading.
 */
package com.syrilin.idak.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

abstract class BaseViewModel(protected val uiContext: CoroutineContext) :
    ViewModel(), CoroutineScope {
    protected lateinit var jobTracker: Job

    init {
        //this is initialized first so all derived can share that job
        jobTracker = Job();
    }

    protected val errorState = MutableLiveData<String>()

    val error: LiveData<String>
        get() = errorState

    protected val loadingState = MutableLiveData<Unit>()

    val loading: LiveData<Unit>
        get() = loadingState

    override val coroutineContext: CoroutineContext
        get() = uiContext + jobTracker

}

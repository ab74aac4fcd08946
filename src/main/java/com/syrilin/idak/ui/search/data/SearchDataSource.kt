/*
 * Supplies pages of listings to the Paging library by writing the page size, start offset and
 * current location into the shared IdakApplzication.listingFilterParams map and then calling
 * ListingRepo.getListingsWithFilters on a background scope. The first load starts at offset 0 and
 * reports loading, empty and error states through the LiveData fields. Later loads use the
 * previous key as their start offset. Invalidating the source cancels both coroutine scopes.
 */
package com.syrilin.idak.ui.search.data

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Listing
import com.syrilin.idak.network.ApiParameters
import com.syrilin.idak.repository.ListingRepo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SearchDataSource(
    val listingRepo: ListingRepo,
    val initialLoadingDataState: MutableLiveData<Boolean>,
    val errorMessageState: MutableLiveData<Exception>,
    val noDataAvailableState: MutableLiveData<Boolean>
) : PageKeyedDataSource<Long, Listing>() {
    private val mTag: String = "SearchDataSource"


    /**
     * Parent job of coroutineScope, so cancelling it stops pending loads on Dispatchers.Default.
     */
    private val completableJob: CompletableJob = Job()
    private val coroutineScope = CoroutineScope(Dispatchers.Default + completableJob)
    /**
     * LiveData.value must be set on the main thread, so every state update is launched here
     * instead of in the background scope.
     */
    internal val mainScope = CoroutineScope(Dispatchers.Main)

    override fun loadInitial(
        params: LoadInitialParams<Long>,
        callback: LoadInitialCallback<Long, Listing>
    ) {
        coroutineScope.launch {
            mainScope.launch {
                initialLoadingDataState.value = true
            }
            IdakApplzication.listingFilterParams[ApiParameters.Pagination.limit] =
                params.requestedLoadSize.toString()
            // The params map is shared, so the first page resets the start value that an earlier
            // loadAfter left there.
            IdakApplzication.listingFilterParams[ApiParameters.Pagination.start] = 0.toString()
            IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.lat] =
                IdakApplzication.currentLat.toString()
            IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.lng] =
                IdakApplzication.currentLng.toString()
            when (val response = listingRepo.getListingsWithFilters(IdakApplzication.listingFilterParams)) {
                is ResultWrapper.Value -> {
                    // The next key is the number of listings received, so 20 listings give key 20,
                    // and loadAfter sends that as the start offset. A null previous key means
                    // there are no pages before this one, and a null value becomes an empty page.
                    callback.onResult(response.value ?: emptyList(), null, (response.value?.size ?: 0).toLong())
                    mainScope.launch {
                        noDataAvailableState.value =
                            response.value.isNullOrEmpty()
                        initialLoadingDataState.value = false
                    }
                }
                is ResultWrapper.Error -> {
                    mainScope.launch {
                        errorMessageState.value = response.error
                        initialLoadingDataState.value = false
                    }

                }
            }

        }
    }

    override fun loadAfter(params: LoadParams<Long>, callback: LoadCallback<Long, Listing>) {
        coroutineScope.launch {
            IdakApplzication.listingFilterParams[ApiParameters.Pagination.limit] =
                params.requestedLoadSize.toString()
            // The start offset is the running total carried in the key, such as 20 after a first
            // page of 20 listings.
            IdakApplzication.listingFilterParams[ApiParameters.Pagination.start] =
                params.key.toString()
            IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.lat] =
                IdakApplzication.currentLat.toString()
            IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.lng] =
                IdakApplzication.currentLng.toString()

            when (val response =
                listingRepo.getListingsWithFilters(IdakApplzication.listingFilterParams)) {
                is ResultWrapper.Value -> {
                    // The next key adds this page's size to the running total.
                    callback.onResult(response.value ?: emptyList(), params.key + (response.value?.size ?: 0))
                }
                is ResultWrapper.Error -> {
                    mainScope.launch {
                        errorMessageState.value = response.error
                    }

                }
            }

        }
    }

    /**
     * Cancelled scopes cannot launch again, so this source posts no further state once the Paging
     * superclass marks it invalid.
     */
    override fun invalidate() {
        cancelCoroutines()
        super.invalidate()
    }
    private fun cancelCoroutines() {
        completableJob.cancel()
        mainScope.cancel()
    }

    /**
     * Pages are only appended after the first one, whose previous key is null.
     */
    override fun loadBefore(
        params: LoadParams<Long>,
        callback: LoadCallback<Long, Listing>
    ) {
    }

}

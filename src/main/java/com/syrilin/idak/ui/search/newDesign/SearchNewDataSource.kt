/*
 * Loads listings from ListingRepo page by page, using item offsets as page keys. Before each
 * request it writes the limit, the start offset and the current latitude and longitude into one
 * shared filter map. loadInitial always starts at offset 0 and reports loading, empty and error
 * states through the injected MutableLiveData objects. loadAfter continues from the key the
 * previous page produced. Network calls run in a scope built from the supplied coroutine context,
 * and LiveData writes go through a separate main-thread scope.
 */
package com.syrilin.idak.ui.search.newDesign

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Listing
import com.syrilin.idak.network.ApiParameters
import com.syrilin.idak.repository.ListingRepo
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * searchFilterParams is changed in place by every load, so the caller's map keeps the last
 * pagination and location values written here.
 */
class SearchNewDataSource(
    val listingRepo: ListingRepo,
    val initialLoadingData: MutableLiveData<Boolean>,
    val errorMessageState: MutableLiveData<Exception>,
    val noDataAvailableState: MutableLiveData<Boolean>,
    val searchFilterParams: HashMap<String, Any?>,
    coroutineContext: CoroutineContext
) : PageKeyedDataSource<Int, Listing>() {
    val mTag = "SearchNewDataSource"
    private val job = Job()
    /**
     * Adding a private Job to the given context makes it the common parent of every load launched
     * here.
     */
    private val scope = CoroutineScope(coroutineContext + job)
    /**
     * Setting LiveData.value must happen on the main thread, so the background loads post their
     * state changes through this scope.
     */
    val mainScope = CoroutineScope(Dispatchers.Main)

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Listing>
    ) {
        scope.launch {
            // This is a separate launch, so the loading flag is set asynchronously and may change
            // only after the request below has started.
            mainScope.launch {
                initialLoadingData.value = true
            }
            searchFilterParams.put(
                ApiParameters.Pagination.limit,
                params.requestedLoadSize.toString()
            )
            searchFilterParams.put(
                ApiParameters.Pagination.start,
                0.toString()
            )
            // The position is read from the application object each time a request is built, not
            // once per search.
            searchFilterParams[ApiParameters.ListingFilters.lat] =
                IdakApplzication.currentLat.toString()
            searchFilterParams[ApiParameters.ListingFilters.lng] =
                IdakApplzication.currentLng.toString()
            val listingsResult = listingRepo.getListingsWithFilters(searchFilterParams)
            if (listingsResult is ResultWrapper.Value) {
                mainScope.launch {
                    initialLoadingData.value = false
                }
                mainScope.launch {
                    // Reports no data when the repository returns either null or an empty list.
                    noDataAvailableState.value =
                        listingsResult.value == null || listingsResult.value!!.isEmpty()
                }
                val nextKey = if (listingsResult.value?.isEmpty() == true) null else listingsResult.value?.size
                // The first page's size becomes the start offset for the next load; for example,
                // 20 items give key 20, and an empty page ends paging. A null previous key means
                // loadBefore is never requested.
                callback.onResult(listingsResult.value ?: emptyList(), null, nextKey)
            } else if (listingsResult is ResultWrapper.Error) {
                mainScope.launch {
                    errorMessageState.value = listingsResult.error
                    initialLoadingData.value = false
                }
            }
        }
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, Listing>
    ) {
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Listing>) {
        scope.launch {
            searchFilterParams.put(
                ApiParameters.Pagination.limit,
                params.requestedLoadSize.toString()
            )
            searchFilterParams.put(
                ApiParameters.Pagination.start,
                params.key.toString()
            )
            Log.d(mTag, "LoadAfter : start ${params.key.toString()}")
            Log.d(mTag, "LoadAfter : limit ${params.requestedLoadSize.toString()}")
            // Location is refreshed for every page, so later pages use whatever position the
            // application holds when they load.
            searchFilterParams[ApiParameters.ListingFilters.lat] =
                IdakApplzication.currentLat.toString()
            searchFilterParams[ApiParameters.ListingFilters.lng] =
                IdakApplzication.currentLng.toString()
            val listingsResult = listingRepo.getListingsWithFilters(searchFilterParams)
            if (listingsResult is ResultWrapper.Value) {
                val listings = listingsResult.value
                var nextKey: Int? = null

                // The next key is set only when a full page comes back. If 20 are requested and 12
                // arrive, the key stays null and paging ends. Offsets accumulate: key 80 plus 30
                // rows gives 110 as the next start.
                if (!listings.isNullOrEmpty() && listings.size >= params.requestedLoadSize)
                    nextKey = params.key + listings.size
                Log.d(mTag, "LoadAfter : nextKey $nextKey")
                callback.onResult(listings ?: emptyList(), nextKey)
            } else if (listingsResult is ResultWrapper.Error) {
                // On a failed later page only the error is published; the callback is not called
                // and initialLoadingData is left unchanged.
                mainScope.launch {
                    errorMessageState.value = listingsResult.error
                }
            }
        }
    }
}

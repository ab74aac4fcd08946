/*
 * Loads listings page by page for a paging list, keyed by a start offset into the results. Each
 * load fills the shared filter map on the application object with limit, start, category id and
 * current location. It then calls the repository and reports the outcome through the callback and
 * the three LiveData states passed in. loadInitial clears that map first, while loadAfter only
 * overwrites keys in it, so later pages keep any other entries put there since the initial load.
 */
package com.syrilin.idak.ui.landing.data

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.network.ApiParameters
import com.syrilin.idak.repository.ListingRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The three LiveData objects belong to the caller; this class only writes to them with postValue,
 * which can be called from any thread.
 */
class ListingDataSource(
    val listingRepo: ListingRepo,
    val mainCategory: MainCategory,
    val intialLoadingData: MutableLiveData<Boolean>,
    val errorMessageState: MutableLiveData<java.lang.Exception>,
    val noDataAvailableState: MutableLiveData<Boolean>
) : PageKeyedDataSource<Int, Listing>() {

    companion object {
        const val PAGE_SIZE = 10
        const val FIRST_PAGE = 1
    }

    /**
     * Requests the first requestedLoadSize items from offset 0 and returns the count received as
     * the key of the next page.
     */
    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Listing>
    ) {

        GlobalScope.launch(Dispatchers.IO) {

            // Set before the request and cleared on both outcomes, so it covers only the first
            // page.
            intialLoadingData.postValue(true)

            // Starting from an empty map keeps keys from earlier loads, such as a later start
            // offset, out of the first request.
            IdakApplzication.listingFilterParams.clear()


            IdakApplzication.listingFilterParams.put(
                ApiParameters.Pagination.limit,
                params.requestedLoadSize.toString()
            )
            IdakApplzication.listingFilterParams.put(ApiParameters.Pagination.start, "0")


            /*filter by category*/

            if (mainCategory != null && mainCategory._id != null) {
                // The category filter is added only when the category has an id; otherwise results
                // are not narrowed by category.
                IdakApplzication.listingFilterParams.put(
                    ApiParameters.ListingFilters.mainCategoryId,
                    mainCategory._id!!
                )
            }



            /*filter by location*/

            IdakApplzication.listingFilterParams.put(
                ApiParameters.ListingFilters.lat,
                IdakApplzication.currentLat.toString()
            );

            // Coordinates are read when the request is built, so each page uses the latest stored
            // location.
            IdakApplzication.listingFilterParams.put(
                ApiParameters.ListingFilters.lng,
                IdakApplzication.currentLng.toString()
            );

            when (val result = listingRepo.getListingsWithFilters(IdakApplzication.listingFilterParams)) {
                is ResultWrapper.Value -> {
                    intialLoadingData.postValue(false)
                    // True for a null or empty list, so the screen can show its empty state.
                    noDataAvailableState.postValue(result.value == null || (result.value!= null && result.value!!.isEmpty()))
                    // A null previous key means nothing loads before the first page; the next key
                    // is the offset after the items received, e.g. 30 items gives key 30.
                    callback.onResult(
                        result.value.orEmpty(),
                        null,
                        result.value.orEmpty().size
                    )
                }
                is ResultWrapper.Error ->{
                    // The callback is not called here, so the failure reaches the screen only
                    // through errorMessageState.
                    errorMessageState.postValue(result.error)
                    intialLoadingData.postValue(false)
                }
            }
        }
    }


    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Listing>) {

    }


    /**
     * Fetches the page starting at params.key, the offset handed back by the previous load.
     */
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Listing>) {


        GlobalScope.launch(Dispatchers.Main) {

            /*pagination*/
            IdakApplzication.listingFilterParams.put(
                ApiParameters.Pagination.limit,
                params.requestedLoadSize.toString()
            )
            IdakApplzication.listingFilterParams.put(
                ApiParameters.Pagination.start,
                params.key.toString()
            )


            /*filter by category*/

            if (mainCategory != null && mainCategory._id != null) {
                IdakApplzication.listingFilterParams.put(
                    ApiParameters.ListingFilters.mainCategoryId,
                    mainCategory._id!!
                )
            }


            /*filter by location*/

            IdakApplzication.listingFilterParams.put(
                ApiParameters.ListingFilters.lat,
                IdakApplzication.currentLat.toString()
            );

            IdakApplzication.listingFilterParams.put(
                ApiParameters.ListingFilters.lng,
                IdakApplzication.currentLng.toString()
            );
            // Uses the map filled by loadInitial with only limit, start, category and location
            // overwritten.
            when (val result = listingRepo.getListingsWithFilters(IdakApplzication.listingFilterParams)) {
                is ResultWrapper.Value -> {
                    intialLoadingData.postValue(false)
                    // Earlier pages are shown, so an empty later page only ends the list.
                    noDataAvailableState.postValue(false)
                    // The next key advances by the items received, e.g. key 30 with 10 items gives
                    // 40.
                    callback.onResult(
                        result.value.orEmpty(),
                        params.key + result.value.orEmpty().size
                    )
                }
                is ResultWrapper.Error ->{
                    errorMessageState.postValue(result.error)
                    intialLoadingData.postValue(false)
                }
            }
        }

    }

}

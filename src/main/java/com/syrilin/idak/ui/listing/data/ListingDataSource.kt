/*
 * Loads listings page by page for the paging library, keyed by item offset. Each load first writes
 * pagination and the current location into the application-wide filter map. It then queries the
 * repository from a coroutine on the main dispatcher and passes the rows to the paging callback.
 * The initial load also drives the loading and empty-data LiveData, and any failure is posted to
 * errorMessageState.
 */
package com.syrilin.idak.ui.listing.data

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Listing
import com.syrilin.idak.network.ApiParameters
import com.syrilin.idak.repository.ListingRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ListingDataSource(
	val listingRepo: ListingRepo,
	val initialLoadingData: MutableLiveData<Boolean>,
	val errorMessageState: MutableLiveData<Exception>,
	val noDataAvailableState: MutableLiveData<Boolean>
):PageKeyedDataSource<Int, Listing>() {

	override fun loadInitial(
		params: LoadInitialParams<Int>,
		callback: LoadInitialCallback<Int, Listing>
	) {
		// The main dispatcher allows LiveData values to be assigned directly below.
		GlobalScope.launch(Dispatchers.Main) {
			initialLoadingData.value = true
			IdakApplzication.listingFilterParams[ApiParameters.Pagination.limit] = params.requestedLoadSize.toString()
			// The first page always starts at offset 0.
			IdakApplzication.listingFilterParams[ApiParameters.Pagination.start] = "0"
			IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.lat] = IdakApplzication.currentLat.toString()
			IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.lng] = IdakApplzication.currentLng.toString()

			when (val resultWrapper = listingRepo.getListingsWithFilters(IdakApplzication.listingFilterParams)) {

				is ResultWrapper.Value -> {
					initialLoadingData.value = false
					// True for both a null and an empty list.
					noDataAvailableState.value = resultWrapper.value.isNullOrEmpty()
					// A null previous key means nothing precedes the first page; the next key is
					// the count loaded, so 20 rows make the next offset 20.
					callback.onResult(
						resultWrapper.value ?: emptyList(),
						null, resultWrapper.value?.size ?: 0
					)
				}

				is ResultWrapper.Error -> {
					// The callback is not invoked on error, so the paging library receives no rows
					// for this load.
					errorMessageState.value = resultWrapper.error
					initialLoadingData.value = false
				}
			}
		}
	}

	override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Listing>) {
		GlobalScope.launch(Dispatchers.Main) {
			IdakApplzication.listingFilterParams[ApiParameters.Pagination.limit] = params.requestedLoadSize.toString()
			IdakApplzication.listingFilterParams[ApiParameters.Pagination.start] = params.key.toString()
			IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.lat] = IdakApplzication.currentLat.toString()
			IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.lng] = IdakApplzication.currentLng.toString()

			when (val resultWrapper = listingRepo.getListingsWithFilters(IdakApplzication.listingFilterParams)) {
				is ResultWrapper.Value ->{
					// The next key advances the offset by the rows returned: key 20 plus 10 rows
					// gives 30, and an empty or null page leaves it at 20.
					callback.onResult(resultWrapper.value ?: emptyList(),params.key+(resultWrapper.value?.size ?: 0))
				}
				is ResultWrapper.Error -> {
					errorMessageState.value = resultWrapper.error
				}
			}
		}
	}

	/**
	 * Left empty because loadInitial passes null as the previous key.
	 */
	override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Listing>) {
	}
}

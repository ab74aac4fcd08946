/*
 * Builds a new ListingDataSource on every create() call and hands it the repository and the three
 * shared LiveData holders, so loading, error and empty-result signals reach whoever observes them.
 */
package com.syrilin.idak.ui.listing.data

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.syrilin.idak.model.Listing
import com.syrilin.idak.repository.ListingRepo

class ListingDataFactory(
	val listingRepo: ListingRepo,
	val initialLoadingDataState: MutableLiveData<Boolean>,
	val errorMessageState: MutableLiveData<Exception>,
	val noDataAvailableState: MutableLiveData<Boolean>
):DataSource.Factory<Int,Listing>() {

	/**
	 * Holds the most recent source; reading it before the first create() throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var listingDataSource: ListingDataSource

	private val mutableLiveData = MutableLiveData<ListingDataSource>()

	override fun create(): DataSource<Int, Listing> {
		listingDataSource = ListingDataSource(
			listingRepo,
			initialLoadingDataState,
			errorMessageState,
			noDataAvailableState
		)
		// postValue works from any thread, whereas assigning value requires the main thread.
		mutableLiveData.postValue(listingDataSource)
		return listingDataSource
	}
}

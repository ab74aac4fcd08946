/*
 * Paging factory that builds a new SearchDataSource, keyed by Long, each time the paging library
 * asks for one. Every instance gets the same repository and the same three LiveData state holders,
 * so observers keep seeing loading, error and empty signals after each invalidation.
 */
package com.syrilin.idak.ui.search.data

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.syrilin.idak.model.Listing
import com.syrilin.idak.repository.ListingRepo

class SearchDataSourceFactory(
    val listingRepo: ListingRepo,
    val initialLoadingDataState: MutableLiveData<Boolean>,
    val errorMessageState: MutableLiveData<Exception>,
    val noDataAvailableState: MutableLiveData<Boolean>
) : DataSource.Factory<Long, Listing>() {

    // Receives each newly created data source
    private val mutableLiveData = MutableLiveData<Any>()
    /**
     * Holds only the most recent source; reading it before the first create() call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var searchDataSource: SearchDataSource

    override fun create(): DataSource<Long, Listing> {
        searchDataSource =
            SearchDataSource(
                listingRepo,
                initialLoadingDataState,
                errorMessageState,
                noDataAvailableState
            )
        // postValue is used so that create() can run on a background paging thread without
        // touching LiveData directly.
        mutableLiveData.postValue(searchDataSource)
        return searchDataSource
    }

}

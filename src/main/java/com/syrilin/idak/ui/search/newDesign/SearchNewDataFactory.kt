/*
 * Paging factory for the newer search screen: each create() builds a SearchNewDataSource keyed by
 * Int and runs its loading on Dispatchers.IO. Every source receives the caller's own filter map
 * object, so edits made to that map before an invalidation are picked up by the next source.
 */
package com.syrilin.idak.ui.search.newDesign

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.syrilin.idak.model.Listing
import com.syrilin.idak.repository.ListingRepo
import kotlinx.coroutines.Dispatchers

class SearchNewDataFactory(
    private val listingRepo: ListingRepo,
    private val initialLoadingDataState: MutableLiveData<Boolean>,
    private val errorMessageState: MutableLiveData<Exception>,
    private val noDataAvailableState: MutableLiveData<Boolean>,
    private val searchFilterParams: HashMap<String, Any?>
) : DataSource.Factory<Int,Listing>() {


    /**
     * Replaced on each create(); callers invalidate through this field, so it must have been set
     * first.
     */
    lateinit var searchDataSource: SearchNewDataSource
    override fun create(): DataSource<Int, Listing> {
        searchDataSource =
            SearchNewDataSource(
                listingRepo,
                initialLoadingDataState,
                errorMessageState,
                noDataAvailableState,
                searchFilterParams,
                Dispatchers.IO
            )
        return searchDataSource
    }

}

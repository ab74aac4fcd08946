/*
 * Gives the paging library a ListingDataSource built from the repository, category and state
 * LiveData held by this factory, and exposes that source through LiveData.
 */
package com.syrilin.idak.ui.landing.data

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.repository.ListingRepo

class ListingDataSourceFactory(
    val listingRepo: ListingRepo, val mainCategory:
    MainCategory, val initialLoadingDataState: MutableLiveData<Boolean>, val errorMessageState: MutableLiveData<java.lang.Exception>, val noDataAvailableState: MutableLiveData<Boolean>
): DataSource.Factory<Int, Listing>() {
    /**
     * Holds the created data source for observers; because it is set with postValue, the value
     * reaches them later on the main thread.
     */
    var itemLiveDataSource: MutableLiveData<PageKeyedDataSource<Int, Listing>> = MutableLiveData()
    private var propertyDataSource: ListingDataSource? = null


    override fun create(): DataSource<Int, Listing> {
        // The data source is built on the first call only; later calls return the same instance
        // and do not post it again.
        if (propertyDataSource == null){
            propertyDataSource = ListingDataSource(listingRepo, mainCategory, initialLoadingDataState, errorMessageState, noDataAvailableState)
            itemLiveDataSource.postValue(propertyDataSource)
        }
        return propertyDataSource!!
    }
}

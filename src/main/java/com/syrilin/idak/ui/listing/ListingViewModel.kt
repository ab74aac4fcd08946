/*
 * Backs the listing screens: it builds a paged list of listings whose data source reports loading,
 * errors and empty results into this model's LiveData, and it loads home-page categories and a
 * single listing's details in coroutines. Search filters live in the application-wide
 * IdakApplzication.listingFilterParams map. The set methods and applyFilters write that map, and
 * invalidateDataSource then makes the paged source reload. initDataSource must run before
 * listingLiveData is observed, and before invalidateDataSource can do anything, since both fields
 * stay null until then.
 */
package com.syrilin.idak.ui.listing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.HomeData
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingDetails
import com.syrilin.idak.model.ListingFilterModel
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.SingleListingResultModel
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.network.ApiParameters
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo
import com.syrilin.idak.ui.listing.data.ListingDataFactory

import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class ListingViewModel(
    val listingRepo: ListingRepo,
    val mobileRepo: MobileApiRepo,
    uiContext: CoroutineContext
) : BaseViewModel(uiContext) {

    /**
     * Null until initDataSource runs; its listingDataSource is the source that
     * invalidateDataSource invalidates.
     */
    var listingDataSourceFactory: ListingDataFactory? = null
    var listingLiveData: LiveData<PagedList<Listing>>? = null
    /**
     * Handed to the data factory and also written by getListingDetails, so page loads and the
     * details request drive the same loading flag.
     */
    private val initialLoadingState = MutableLiveData<Boolean>()
    val initialLoading: LiveData<Boolean> get() = initialLoadingState

     private val errorMessageState = MutableLiveData<Exception>()
    val errorMessage: LiveData<Exception> get() = errorMessageState
    private val homeDataState = MutableLiveData<HomeData>()
    val homeDataObservable: MutableLiveData<HomeData> get() = homeDataState


     private val noDataAvailableState = MutableLiveData<Boolean>()
    val noDataAvailableObserver: MutableLiveData<Boolean> get() = noDataAvailableState
    var listingFilterModel: ListingFilterModel = ListingFilterModel()
    private val listingState = MutableLiveData<SingleListingResultModel>()
    val listingObservable: MutableLiveData<SingleListingResultModel> get() = listingState
    var listingDetails : ListingDetails? = null
    /**
     * Set by updateListingID and read by getListingDetails; it stays empty until then.
     */
    var listingId : String = ""


    fun initDataSource() {
        listingDataSourceFactory = ListingDataFactory(
            listingRepo,
            initialLoadingState,
            errorMessageState,
            noDataAvailableState
        )

        // The first load asks for 50 items and later pages for 30. A new page is fetched once
        // scrolling comes within 10 items of the loaded end. Placeholders are enabled so unloaded
        // positions can appear as null items.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setInitialLoadSizeHint(50)
            .setPageSize(30)
            .setPrefetchDistance(10)
            .build()
        listingLiveData = LivePagedListBuilder(listingDataSourceFactory!!, config)
            .build()
    }



     fun setListingCategory(category: SubCategory) {
        // Only writes the shared map; the paged list does not reload until applyFilters or
        // invalidateDataSource runs.
        IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.category] = category._id
        IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.id] = category._id
    }



     fun setMainCategory(mainCategory: MainCategory) {
        IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.mainCategoryId] = mainCategory._id
    }



    fun applyFilters(){

        // Clearing first means filters absent from listingFilterModel do not carry over. The
        // screen's own sub-category (the id key of setListingCategory) stays, so a reset filter
        // still lists that sub-category; a picked one goes under the category key, which wins.
        val screenCategory = IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.id]
        IdakApplzication.listingFilterParams.clear()
        screenCategory?.let { IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.id] = it }

        listingFilterModel.minPrice?.let {
            IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.minPrice] = it.toString()
        }

        listingFilterModel.maxPrice?.let {
            IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.maxPrice] = it.toString()
        }

        listingFilterModel.category?.let {
            IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.category] = it._id
        }

        // Set unconditionally, unlike the optional filters around it, so listingFilterModel's
        // value replaces what setMainCategory wrote before the clear.
        IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.mainCategoryId] = listingFilterModel.mainCategoryId

        listingFilterModel.cityId?.let {
            IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.cityId] = it.toString()
        }

        listingFilterModel.vehicleType?.let {
            IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.vehicleTypeId] = it._id
        }

        listingFilterModel.location?.let {
            IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.location] = it.location_id.toString()
        }


        if(listingFilterModel.tags.isNotEmpty()){
            // A copy: ticking tags in the drawer must not change the applied search before Apply.
            IdakApplzication.listingFilterParams[ApiParameters.ListingFilters.tags] = ArrayList(listingFilterModel.tags)

        }





        // Reloads the paged list so the next query reads the rebuilt map.
        invalidateDataSource()
    }

     /**
      * Stores the id first because getListingDetails reads listingId rather than taking it as a
      * parameter.
      */
     fun updateListingID(userID: String, propertyId : String) {
        listingId = propertyId
        getListingDetails(userID)

    }




    /**
     * Launched in the scope BaseViewModel provides; with the factory's Dispatchers.Main context
     * the .value writes run on the main thread. A null value leaves homeData unchanged.
     */
    fun getMainCategoryList(userId : String?) = launch{
       when (val response = mobileRepo.getHomePageData(userId)) {
            is ResultWrapper.Value -> {
                response.value?.let {
                    homeDataState.value = it
                }
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = response.error
            }
        }

    }


    /**
     * The loading flag is cleared on both branches, so the spinner stops on success and on
     * failure. listingDetails is cached before observers of listingObservable are notified.
     */
    fun getListingDetails(userId: String) = launch {

        initialLoadingState.value = true
        when (val response = listingRepo.getSingleListing(
            userId,
            listingId,
            IdakApplzication.currentLat.toString(),
            IdakApplzication.currentLng.toString()
        )) {
            is ResultWrapper.Value -> {
                listingDetails = response.value?.listDetails
                listingObservable.value = response.value
                initialLoadingState.value = false
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = response.error
                initialLoadingState.value = false
            }
        }
    }


    /**
     * Does nothing before initDataSource, or while the factory holds no source. Otherwise the
     * paged builder replaces the invalidated source with a new one that uses the current filter
     * map.
     */
    fun invalidateDataSource(){
        listingDataSourceFactory?.listingDataSource?.invalidate()
    }
}

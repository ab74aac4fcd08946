/*
 * Backs the search screen with a paged listing feed and a main-category list. Filter setters
 * rewrite one shared parameter map and then invalidate the current data source, so the paging
 * LiveData asks the factory for a fresh source that reads the new map. Category loading prefers
 * the local database and only calls the API when the cache is empty. Errors from both paths go
 * into one error LiveData.
 */
package com.syrilin.idak.ui.search.newDesign

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingFilterModel
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.network.ApiParameters
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class SearchNewViewModel(
    private val listingRepo: ListingRepo,private val mobileRepo: MobileApiRepo,
    private val appDatabase: AppDatabase,uiContext: CoroutineContext
) : BaseViewModel(uiContext) {


    private val errorMessageState = MutableLiveData<Exception>()
    private val loadingSearchDataState = MutableLiveData<Boolean>()
    private val noDataAvailableState = MutableLiveData<Boolean>()
    private val mainCategoriesLoadProgress = MutableLiveData<Boolean>()
    private val mainCategoriesState = MutableLiveData<List<MainCategory>>()
    /**
     * Edited directly by the filter UI; nothing is sent until applyFilters copies it into
     * searchParams.
     */
    var listingFilterModel = ListingFilterModel()

    val errorMessage: LiveData<Exception> = errorMessageState
    val loadingSearchData: MutableLiveData<Boolean> = loadingSearchDataState

    val noDataAvailableObserver: MutableLiveData<Boolean> = noDataAvailableState

    val mainCategoriesLoadProgressObservable:MutableLiveData<Boolean> = mainCategoriesLoadProgress
    val mainCategoriesObservable:MutableLiveData<List<MainCategory>> = mainCategoriesState

    /**
     * Needs the factory to have created a source already, which only happens once searchLiveData
     * is being observed.
     */
    fun invalidateDataSource() {
        searchLiveDataSourceFactory.searchDataSource.invalidate()
    }

    /**
     * Must be declared before the factory so it is already initialised when passed in. It should
     * be mutated in place: assigning a new map here would not reach the factory, which keeps the
     * original object.
     */
    var searchParams: HashMap<String, Any?> = HashMap()

    var searchLiveDataSourceFactory =
        SearchNewDataFactory(
            listingRepo,
            loadingSearchDataState,
            errorMessageState,
            noDataAvailableState,
            searchParams
        )

    val searchLiveData: LiveData<PagedList<Listing>>

    init {
        // Placeholders are on, the first load asks for 50 items, later pages load 30, and the next
        // page is requested when the user is 10 items from the loaded end.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setInitialLoadSizeHint(50)
            .setPageSize(30)
            .setPrefetchDistance(10)
            .build()
        searchLiveData = LivePagedListBuilder(searchLiveDataSourceFactory, config).build()
    }


    // Uses cached categories when available, otherwise loads them from the API
    fun getMainCategoryList() = launch {
        mainCategoriesLoadProgress.value = true
        val cats = appDatabase.categoriesDao().getAllMainCategories()
        // A non-empty cache ends the load here, so the API is skipped entirely.
        if (cats.isNotEmpty()){
            mainCategoriesState.value = cats
            mainCategoriesLoadProgress.value = false
        }else {
            when (val categories=  mobileRepo.getMainCategories()){
                is ResultWrapper.Value -> {
                    // A null payload leaves the previous category list in place but still clears
                    // the progress flag.
                    categories.value?.let {
                        mainCategoriesState.value = it
                    }
                    mainCategoriesLoadProgress.value = false
                }
                is ResultWrapper.Error ->{
                    errorMessageState.value = categories.error
                    mainCategoriesLoadProgress.value = false
                }
            }
        }
    }

    fun setQuery(query: String?){
        // Keeps every other filter and only replaces the query, unlike the category setters, which
        // clear the map first.
        searchParams.put(ApiParameters.ListingFilters.query,query)
        invalidateDataSource()
    }

    fun setMainCategory(mainCategory: MainCategory){
        // Drops any query and earlier filters, so only the chosen main category is sent.
        searchParams.clear()
        searchParams.put(ApiParameters.ListingFilters.mainCategoryId,mainCategory._id)
        invalidateDataSource()
    }

    fun setSubCategory(subCategory: SubCategory){
        searchParams.clear()
        searchParams.put(ApiParameters.ListingFilters.category,subCategory._id)
        invalidateDataSource()
    }

    fun applyFilters(){
        // The map is rebuilt from the model alone; a query set earlier through setQuery is lost
        // here.
        searchParams.clear()
        if (listingFilterModel.minPrice != null)
            // Prices are sent as fixed ten-decimal text, for example 12.5 becomes "12.5000000000".
            searchParams.put(
                ApiParameters.ListingFilters.minPrice,
                String.format("%.10f", listingFilterModel.minPrice)
            )
        if (listingFilterModel.maxPrice != null)
            searchParams.put(
                ApiParameters.ListingFilters.maxPrice,
                String.format("%.10f", listingFilterModel.maxPrice)
            )
        if (listingFilterModel.mainCategoryId != null)
            searchParams.put(
                ApiParameters.ListingFilters.mainCategoryId,
                listingFilterModel.mainCategoryId.toString()
            )
        if (listingFilterModel.cityId != null)
            searchParams.put(
                ApiParameters.ListingFilters.cityId,
                listingFilterModel.cityId.toString()
            )
        if (listingFilterModel.category != null)
            searchParams.put(
                ApiParameters.ListingFilters.category,
                listingFilterModel.category?._id
            )
        if (listingFilterModel.vehicleType != null)
            searchParams.put(
                ApiParameters.ListingFilters.vehicleTypeId,
                listingFilterModel.vehicleType?._id
            )
        if (listingFilterModel.location != null)
            searchParams.put(
                ApiParameters.ListingFilters.location,
                listingFilterModel.location?.location_id.toString()
            )
        // The text form of tags is parsed as a JSON array of strings, for example ["a","b"]
        // becomes a two-item list.
        if (listingFilterModel.tags != null) {
            val gson = GsonBuilder().create()
            searchParams.put(
                ApiParameters.ListingFilters.tags,
                gson.fromJson(
                    listingFilterModel.tags.toString(),
                    object : TypeToken<ArrayList<String>>() {}.type
                )
            )
        }

        // Invalidation is done once, after all keys are written, so the new source sees the
        // complete filter set.
        invalidateDataSource()
    }

}

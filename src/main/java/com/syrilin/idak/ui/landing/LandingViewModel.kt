/*
 * Backs the landing screen with LiveData that views observe: a paged listing feed, a notification
 * count kept in the local database, and home page data. Home page data is shown from a local JSON
 * cache first and then refreshed from the network. Each of the three data methods runs its work
 * inside launch and reports through postValue. getListings must run before listingsLiveData is
 * observed, because that field stays null until then. A successful home data load writes the new
 * response back into the cache and replaces the stored main categories.
 */
package com.syrilin.idak.ui.landing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList

import com.syrilin.idak.Constants
import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.db.data.LandingPageData
import com.syrilin.idak.model.HomeData
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.NotificationModel
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo
import com.syrilin.idak.ui.landing.data.ListingDataSourceFactory
import com.google.gson.Gson

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class LandingViewModel(private val mobileRepo: MobileApiRepo, private val listingRepo: ListingRepo, private val appDatabase: AppDatabase, uiContext: CoroutineContext) : BaseViewModel(uiContext) {
    var mainCategory: MainCategory? = null
    private val errorMessageState: MutableLiveData<Exception> = MutableLiveData<Exception>()

    private val noDataState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    private val loadingProgressState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    private val homeDataState: MutableLiveData<HomeData> = MutableLiveData<HomeData>()

    val errorMessage: LiveData<Exception>
        get() = this.errorMessageState

    /**
     * Typed as MutableLiveData, so loadHomeData posts through this getter; it is separate from
     * noDataAvailableObserver, which the paging factory is given.
     */
    val noDataAvailable: MutableLiveData<Boolean>
        get() = this.noDataState

    val loadingProgress: MutableLiveData<Boolean>
        get() = this.loadingProgressState

    val homeDataObservable: MutableLiveData<HomeData>
        get() = this.homeDataState

    var type: String = Constants.MyAdTypes.ACTIVE.type
    var propertyLiveDataSource: MutableLiveData<PageKeyedDataSource<Int, Listing>> = MutableLiveData()

    var listingsLiveData: LiveData<PagedList<Listing>>? = null

    private val initialLoadingState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    private val noDataAvailableState: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    private val notificationCountState: MutableLiveData<Int> = MutableLiveData<Int>()

    val initialLoading: LiveData<Boolean> get() = initialLoadingState
    val noDataAvailableObserver: MutableLiveData<Boolean> get() = noDataAvailableState
    var listingDataSourceFactory: ListingDataSourceFactory? = null
    val notificationCountObserver: MutableLiveData<Int> get() = notificationCountState

    var hotlineNumber: String? = ""


    /**
     * Each call builds a new factory and replaces listingsLiveData, so views must observe the new
     * instance; the factory gets the private loading, error and no-data states so page loads
     * report into them.
     */
    fun getListings(mainCategory: MainCategory) {
        listingDataSourceFactory = ListingDataSourceFactory(listingRepo, mainCategory, initialLoadingState, errorMessageState, noDataAvailableState)

        propertyLiveDataSource = listingDataSourceFactory!!.itemLiveDataSource

        // No placeholders; the first load is hinted at 10 items, later pages hold 50, and the next
        // page is fetched when the list is within 30 items of its end.
        val config = PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(50)
                .setPrefetchDistance(30)
                .setInitialLoadSizeHint(10)
                .build()

        listingsLiveData = LivePagedListBuilder(listingDataSourceFactory!!, config).build()
    }

    fun getNotificationCount() = launch {
        val notificationDao = appDatabase.notificationDao()
        val model: NotificationModel? = notificationDao.getAll()
        // A null result, meaning no row is stored, is reported as a count of zero.
        if (model != null)
            notificationCountState.postValue(model.notification_count)
        else
            notificationCountState.postValue(0)
    }

    fun setNotificationCount(count: Int) = launch {
        // Dropping before inserting with the fixed id 1 leaves one row that holds the latest
        // count.
        appDatabase.notificationDao().drop()
        appDatabase.notificationDao().insert(NotificationModel(1, count))
    }

    fun loadHomeData(userId: String) = launch {
        loadingProgressState.postValue(true)

        // Cached data is posted and progress is cleared first, but the network call below still
        // runs.
        appDatabase.landingHomeDataDao().getLandingPageData()?.let {
            val gson = Gson()
            val landingPageData = gson.fromJson(it.landingPageDataJson, HomeData::class.java)
            homeDataState.postValue(landingPageData)
            // Set from the cached copy; a successful network response overwrites it.
            hotlineNumber = landingPageData?.hotlineNumber
            loadingProgressState.postValue(false)
        }

        when (val wrapper = mobileRepo.getHomePageData(userId)) {
            is ResultWrapper.Value -> {
                val homeDataObject = wrapper.value ?: return@launch
                // Only an empty list counts as no data, and then the old cache is kept; a null
                // list makes this check false, so that response is still cached.
                if (homeDataObject.categories?.isEmpty() == true) {
                    noDataAvailable.postValue(true)
                    loadingProgressState.postValue(false)
                    return@launch
                }

                //cache landing screen data.
                appDatabase.landingHomeDataDao().dropLandingPageData()
                val newLandingPageData = LandingPageData()
                val gson = Gson()
                // The whole response is stored as one JSON string and parsed back into HomeData on
                // the next call.
                newLandingPageData.landingPageDataJson = gson.toJson(homeDataObject)
                appDatabase.landingHomeDataDao().insert(newLandingPageData)

                homeDataState.postValue(homeDataObject)
                hotlineNumber = homeDataObject.hotlineNumber
                // With null categories the data is already cached and posted, so the stored
                // categories are left unchanged.
                val categories = homeDataObject.categories ?: run {
                    loadingProgressState.postValue(false)
                    return@launch
                }
                // Drop then insert replaces the main categories as a whole rather than merging
                // them.
                appDatabase.categoriesDao().dropMainCategories()
                appDatabase.categoriesDao().insertMainCategories(categories)
                loadingProgressState.postValue(false)
            }
            is ResultWrapper.Error -> {
                // Any cached data already posted stays visible alongside the error.
                loadingProgressState.postValue(false)
                errorMessageState.postValue(wrapper.error)
            }
        }
    }
}

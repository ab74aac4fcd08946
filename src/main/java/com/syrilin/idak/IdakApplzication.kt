/*
 * Sets up the Android application process. Construction stores the object in a static slot for the
 * companion helpers, and onCreate captures the application context that several bindings need. A
 * lazily built Kodein graph makes Firebase, networking, database and repository objects shared
 * singletons, while ViewModel factories are built anew on each retrieval. The companion holds
 * process-wide mutable state: a location permission flag, current coordinates, listing filter
 * parameters and a notification signal. That signal is posted through a LiveData that observers
 * read back from the same application object.
 */
package com.syrilin.idak

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.network.RetrofitClient
import com.syrilin.idak.network.RetrofitGoogleClient
import com.syrilin.idak.network.RetrofitGoogleService
import com.syrilin.idak.network.RetrofitService
import com.syrilin.idak.repository.BoostingRepo
import com.syrilin.idak.repository.BoostingRepoImpl
import com.syrilin.idak.repository.CitiesRepo
import com.syrilin.idak.repository.CitiesRepoImpl
import com.syrilin.idak.repository.GooglePlacesRepo
import com.syrilin.idak.repository.GooglePlacesRepoImpl
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.ListingRepoImpl
import com.syrilin.idak.repository.MobileApiRepo
import com.syrilin.idak.repository.MobileApiRepoImpl
import com.syrilin.idak.repository.NotificationRepo
import com.syrilin.idak.repository.NotificationRepoImpl
import com.syrilin.idak.repository.PaymentRepo
import com.syrilin.idak.repository.PaymentRepoImpl
import com.syrilin.idak.repository.PropertyCategoryRepo
import com.syrilin.idak.repository.PropertyCategoryRepoImpl
import com.syrilin.idak.repository.PropertyRepo
import com.syrilin.idak.repository.PropertyRepoImpl
import com.syrilin.idak.repository.ReportAdsRepo
import com.syrilin.idak.repository.ReportAdsRepoImpl
import com.syrilin.idak.repository.UserRepo
import com.syrilin.idak.repository.UserRepoImpl
import com.syrilin.idak.repository.VehicleRepo
import com.syrilin.idak.repository.VehicleRepoImpl
import com.syrilin.idak.ui.addListing.AddListingViewModelFactory
import com.syrilin.idak.ui.authentication.AuthViewModelFactory
import com.syrilin.idak.ui.faq.FaqViewModelFactory
import com.syrilin.idak.ui.filters.FilterViewModelFactory
import com.syrilin.idak.ui.home.HomeViewModelFactory
import com.syrilin.idak.ui.landing.LandingModelFactory
import com.syrilin.idak.ui.landing.SliderRoutingViewModelFactory
import com.syrilin.idak.ui.listing.ListingViewModelFactory
import com.syrilin.idak.ui.map.ListingMapViewModelFactory
import com.syrilin.idak.ui.monetization.MonetizatonModelFactory
import com.syrilin.idak.ui.myListings.data.MyListingsModelFactory
import com.syrilin.idak.ui.notifications.NotificationViewModelFactory
import com.syrilin.idak.ui.reportAds.ReportAdsViewModelFactory
import com.syrilin.idak.ui.search.newDesign.SearchNewViewModelFactory
import com.syrilin.idak.ui.wishlist.WishListViewModelFactory
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.storage.FirebaseStorage
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton

class IdakApplzication : Application(), KodeinAware {
    init {
        // Android constructs the Application before calling onCreate, so this assignment runs
        // first. The companion helpers dereference `instance` with `!!` and would throw
        // NullPointerException if called before then.
        instance = this
    }

    /**
     * Only true is ever posted in this file, so observers treat each emission as an event rather
     * than reading a meaningful false.
     */
    private val notificationReceived = MutableLiveData<Boolean>()

    override fun onCreate() {
        super.onCreate()
        // Bindings for SessionManager and AppDatabase read `appContext` when first created.
        // Resolving them before this line runs would throw UninitializedPropertyAccessException
        // from the lateinit property.
        appContext = applicationContext
    }

    /**
     * Typed as MutableLiveData, so anyone holding it can also set values, unlike the read-only
     * view returned by `getNotificationObservable`.
     */
    val notificationReceivedObservable: MutableLiveData<Boolean>
        get() = notificationReceived

    // dependency graph: shared services and repositories as singletons, view model factories per request
    override val kodein = Kodein.lazy {
        bind<FirebaseAuth>() with singleton { FirebaseAuth.getInstance() }
        bind<FirebaseStorage>() with singleton { FirebaseStorage.getInstance() }
        bind<SessionManager>() with singleton { SessionManager(appContext) }
        bind<RetrofitClient>() with singleton(creator = RetrofitClientProvider)
        bind<RetrofitService>() with singleton(creator = RetrofitServiceProvider)
        bind<RetrofitGoogleClient>() with singleton { RetrofitGoogleClient() }
        bind<RetrofitGoogleService>() with singleton(creator = RetrofitGoogleServiceProvider)
        // The boolean argument is passed through to `AppDatabase.create` as given.
        bind<AppDatabase>() with singleton { AppDatabase.create(appContext, false) }
        // `instance()` resolves the constructor argument by its expected type from this same graph
        // at creation time. That is why the order of these bind lines does not matter.
        bind<PropertyRepo>() with singleton { PropertyRepoImpl(instance()) }
        bind<VehicleRepo>() with singleton(creator = VehicleRepoProvider)
        bind<GooglePlacesRepo>() with singleton { GooglePlacesRepoImpl(instance()) }
        bind<UserRepo>() with singleton { UserRepoImpl(instance()) }
        bind<CitiesRepo>() with singleton(creator = CitiesRepoProvider)
        bind<MobileApiRepo>() with singleton(creator = MobileApiRepoProvider)
        bind<BoostingRepo>() with singleton(creator = BoostingRepoProvider)
        bind<ReportAdsRepo>() with singleton { ReportAdsRepoImpl(instance()) }
        bind<ListingRepo>() with singleton(creator = ListingRepoProvider)
        bind<PaymentRepo>() with singleton(creator = PaymentRepoProvider)
        bind<NotificationRepo>() with singleton { NotificationRepoImpl(instance()) }
        bind<PropertyCategoryRepo>() with singleton(creator = PropertyCategoryRepoImplBinding)

        // `bind()` takes its bound type from the creator's return type. Each retrieval builds a
        // fresh factory, while the repository it receives is the shared singleton.
        bind() from provider { ListingMapViewModelFactory(instance()) }
        bind() from provider(HomeViewModelFactoryBinding)
        bind() from provider { FaqViewModelFactory(instance()) }
        bind() from provider(SearchNewViewModelFactoryBinding)
        bind() from provider(AuthViewModelFactoryBinding)
        bind() from provider(MyListingsModelFactoryBinding)
        bind() from provider(LandingModelFactoryBinding)
        bind() from provider(MonetizatonModelFactoryBinding)
        bind() from provider { WishListViewModelFactory(instance()) }
        bind() from provider { ReportAdsViewModelFactory(instance()) }
        bind() from provider(ListingViewModelFactoryProvider)
        bind() from provider(NotificationViewModelFactoryProvider)
        bind() from provider(FilterViewModelFactoryProvider)
        bind() from provider(SliderRoutingViewModelFactoryProvider)
        bind() from provider(AddListingViewModelFactoryProvider)
    }

    //lateInit
    internal lateinit var appContext : Context


    //static objects
    companion object {
        /**
         * Set once by the init block, then read by every companion helper below.
         */
        private var instance: IdakApplzication? = null
        /**
         * A public var with no writer in this file; callers set and read it directly.
         */
        var mLocationPermissionGranted: Boolean = false
        /**
         * Starting coordinates used until `setCurrentLocation` replaces both values.
         */
        var currentLat = 6.958598
        var currentLng = 79.864789
        /**
         * One map shared by the whole process. Entries stay until some caller removes them, so
         * filters persist across screens.
         */
        val listingFilterParams:HashMap<String,Any?> = HashMap()

        /**
         * Latitude and longitude are written as two separate assignments. A reader on another
         * thread could briefly see the new latitude with the old longitude.
         */
        fun setCurrentLocation(latLng: LatLng){
            currentLat = latLng.latitude
            currentLng = latLng.longitude
        }

        fun applicationContext() : Context {
            return instance!!.applicationContext
        }

        fun setNotificationReceivedObserver(){
            // `postValue` may be called from any thread and delivers on the main thread. Several
            // posts before delivery collapse into one, so observers may see fewer notifications
            // than calls.
            instance!!.notificationReceivedObservable.postValue(true)
        }

        /**
         * Returns the same object as `notificationReceivedObservable`, but typed as LiveData so
         * callers can only observe it.
         */
        fun getNotificationObservable():LiveData<Boolean>{
            return instance!!.notificationReceivedObservable
        }

    }
}

/*
 * Gathers the fields of a listing ad from the screen into one CreateListingAdParamsModel, checks
 * them, uploads the chosen images to Firebase Storage, and then creates or updates the listing
 * through ListingRepo. Each setter writes a LiveData for the screen and the shared
 * apiParametersModel, so the model has to be filled before createListing runs. Lookups for places,
 * cities, categories, vehicle types and tags run as launched coroutines and report through paired
 * progress and result LiveData. Failures go to errorMessage and are recorded as a Crashlytics
 * custom key. City IDs come from a place's address components, matched against the local cities
 * table only after a city load has finished.
 */
package com.syrilin.idak.ui.addListing

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.adapters.SelectedListingCategoryAdapter
import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.Address
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.ContactNumber
import com.syrilin.idak.model.CreateListingAdParamsModel
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingTag
import com.syrilin.idak.model.ListingTagsByCategory
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.Place
import com.syrilin.idak.model.PlaceDetail
import com.syrilin.idak.model.Rental
import com.syrilin.idak.model.ScheduleModel
import com.syrilin.idak.model.SelectedImage
import com.syrilin.idak.model.SingleListingResultModel
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.model.VehicleType
import com.syrilin.idak.repository.CitiesRepo
import com.syrilin.idak.repository.GooglePlacesRepo
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.MobileApiRepo
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.storage.FirebaseStorage
import id.zelory.compressor.Compressor
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await

/**
 * Holds all state of the add and edit listing screen. The repositories supply remote data, and
 * appDatabase supplies the cached cities, main categories and vehicle types. uiContext is passed
 * to BaseViewModel, and the unqualified launch calls below start their coroutines through it.
 */
class AddListingViewModel(
    val googlePlacesRepo: GooglePlacesRepo,
    var listingRepo: ListingRepo,
    var mobileApiRepo: MobileApiRepo,
    val citiesRepo: CitiesRepo,
    val appDatabase: AppDatabase,
    uiContext: CoroutineContext
) : BaseViewModel(uiContext) {

    /**
     * Shared by createListing and every loader. LiveData keeps only the latest value, so when two
     * calls fail close together, observers see the later error.
     */
    private val errorMessageState = MutableLiveData<Exception>()
    val errorMessage: LiveData<Exception> get() = errorMessageState

    /**
     * Set to true only after validation passes. It goes back to false on a validation failure, an
     * upload failure, a repository error or a returned listing.
     */
    private val createAdProgressState = MutableLiveData<Boolean>()
    val createAdProgress: LiveData<Boolean> get() = createAdProgressState

    private val loadAdProgressState = MutableLiveData<Boolean>()
    val loadAdProgress: LiveData<Boolean> get() = loadAdProgressState

    /**
     * Receives the Listing returned by either create or update, and only when that value is not
     * null.
     */
    private val createAdSuccessState = MutableLiveData<Listing>()
    val createAdSuccess: LiveData<Listing> get() = createAdSuccessState

    /**
     * Mirrors the rentals given to updateRentals, including null, for the screen to redraw.
     */
    private val propertyRentalListState = MutableLiveData<List<Rental>>()
    val propertyRentalList: LiveData<List<Rental>> get() = propertyRentalListState

    private val categoriesState = MutableLiveData<List<SubCategory>>()
    val categoriesObservable: LiveData<List<SubCategory>> get() = categoriesState
    private val subCategoriesProgressState = MutableLiveData<Boolean>()
    val subCategoriesProgressStateObservable: LiveData<Boolean> get() = subCategoriesProgressState

    private val contactPersonListState = MutableLiveData<List<ContactNumber>>()
    /**
     * The private state is exposed as MutableLiveData, so observers can also set it.
     */
    val contactPersonList: MutableLiveData<List<ContactNumber>> get() = contactPersonListState

    private val scheduleListState = MutableLiveData<List<ScheduleModel>>()
    val scheduleList: MutableLiveData<List<ScheduleModel>> get() = scheduleListState

    private val stopsListState = MutableLiveData<List<AddressLocation>>()
    val stopsList: MutableLiveData<List<AddressLocation>> get() = stopsListState

    private val subCategoriesState = MutableLiveData<List<SubCategory>>()
    val subCategoriesObservable: MutableLiveData<List<SubCategory>> get() = subCategoriesState

    private val vehicleTypeListState = MutableLiveData<List<VehicleType>>()
    val vehicleTypeListObservable: MutableLiveData<List<VehicleType>> get() = vehicleTypeListState
    private val mainCategoriesState = MutableLiveData<List<MainCategory>>()
    val mainCategoriesObservable: MutableLiveData<List<MainCategory>> get() = mainCategoriesState
    private val mainCategoriesLoadProgress = MutableLiveData<Boolean>()
    val mainCategoriesLoadProgressObservable: MutableLiveData<Boolean> get() = mainCategoriesLoadProgress

    /**
     * The request body sent by createListing. The setters below write into it, and validateFields
     * reads from it, so its content at submit time is whatever the last setter calls left.
     */
    val apiParametersModel = CreateListingAdParamsModel()

    private val adDescriptionState = MutableLiveData<String>()
    val adDescription: LiveData<String> get() = adDescriptionState

    /**
     * Set by setListingID. It is read by validateFields and createListing when updating, and by
     * loadUpdateData as the listing to fetch.
     */
    private val listingIDState = MutableLiveData<String>()
    val listingID: LiveData<String> get() = listingIDState

    /**
     * Kept in step with the chosen sub categories by updateCategoryList.
     */
    val selectedCategoryAdapter = SelectedListingCategoryAdapter()

    /**
     * validateFields compares mainCategoryName with "Rides" to choose between the address checks
     * and the route and city checks. A rideCategoryName of "SHARED_VEHICLE" adds the route and
     * schedule checks.
     */
    var mainCategoryName: String? = null
    var rideCategoryName: String? = null

    /**
     * The ad's images in screen order. createListing uploads the entries not marked selected and
     * stores the resulting URL in each one. Validation requires at least one entry.
     */
    val selectedImageContainers = arrayListOf<SelectedImage>()

    private val singleListingDetailState = MutableLiveData<SingleListingResultModel>()
    val singleListingDetailsObservable: MutableLiveData<SingleListingResultModel> get() = singleListingDetailState

    private val initialLoadingState = MutableLiveData<Boolean>()
    val initialLoading: LiveData<Boolean> get() = initialLoadingState
    private val noDataState = MutableLiveData<Boolean>()
    val noDataAvailable: MutableLiveData<Boolean> get() = noDataState

    /**
     * Runs in order: validation, image upload, collecting URLs into the model, then create or
     * update depending on isUpdate. Each stage that fails stops the coroutine and clears the
     * progress flag.
     */
    fun createListing(isUpdate: Boolean) = launch {
        //Validation
        if (!validateFields(isUpdate)) {
            // Clears any spinner left from an earlier attempt. The field messages were already set
            // by validateFields.
            createAdProgressState.value = false
            return@launch
        }
        createAdProgressState.value = true

        try {
            // uploadImageToFirebase suspends inside forEach, so the images upload one at a time.
            // The first exception ends the loop, and the entries before it keep their new URLs.
            selectedImageContainers.forEach {
                // An entry with selected true keeps its current imageUrl without an upload. Any
                // other entry is uploaded from its local URI, or else from its URL.
                if (it.selected.not()) {
                    val url = uploadImageToFirebase(it.imageURI, it.imageUrl)
                    it.imageUrl = url
                }
                // Every entry is marked as URL-backed after this loop, whether it was uploaded or
                // kept.
                it.fromUrl = true
            }
        } catch (e: Exception) {
            createAdProgressState.value = false
            errorMessageState.value = e
            val crashlytics = FirebaseCrashlytics.getInstance()
            // The error is stored as the custom key "Add_Listing" rather than logged as a
            // non-fatal exception, and each later failure overwrites the same key.
            crashlytics.setCustomKey("Add_Listing", "(listingAd-add)Error: " + e)

            return@launch
        }
        //adding image URLs to the model
        apiParametersModel.imageUrls.clear()
        // Null and empty URLs are skipped. For example, the entries [a, null, ""] give imageUrls =
        // [a].
        selectedImageContainers.map {
            it.imageUrl
        }.forEach {
            if (it.isNullOrEmpty().not()) {
                apiParametersModel.imageUrls.add(it!!)
            }
        }

        // A new ad posts the model as it is. An update also sends the ID held in listingID, which
        // validateFields has already checked is not empty.
        val result = if (isUpdate.not()) {
            listingRepo.createListingAd(apiParametersModel)
        } else {
            val listingId = listingIDState.value.toString()
            listingRepo.updateListingAd(listingId, apiParametersModel)
        }
        when (result) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    createAdProgressState.value = false
                    createAdSuccessState.value = it
                }
            }

            is ResultWrapper.Error -> {
                createAdProgressState.value = false
                errorMessageState.value = result.error
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("Add_Listing", "(listingAd-update)Error: " + result.error)
            }
        }
    }

    /**
     * Each validation LiveData holds a message when its field fails, or null when it passes, and
     * the screen shows or hides the matching error from that value.
     */
    private val titleValidationState = MutableLiveData<String>()
    val titleValidation: LiveData<String> get() = titleValidationState
    private val tagsValidationState = MutableLiveData<String>()
    val tagsValidation: LiveData<String> get() = tagsValidationState
    private val imagesValidationState = MutableLiveData<String>()
    val imagesValidation: LiveData<String> get() = imagesValidationState
    private val descValidationState = MutableLiveData<String>()
    val descValidation: LiveData<String> get() = descValidationState
    private val rentalValidationState = MutableLiveData<String>()
    val rentalValidation: LiveData<String> get() = rentalValidationState
    private val propertyCategoryValidationState = MutableLiveData<String>()
    val propertyCategoryValidation: LiveData<String> get() = propertyCategoryValidationState
    private val addressValidationState = MutableLiveData<String>()
    val addressValidation: LiveData<String> get() = addressValidationState
    private val propertyIDValidationState = MutableLiveData<String>()
    val propertyIDValidation: LiveData<String> get() = propertyIDValidationState
    private val contactValidationState = MutableLiveData<String>()
    val contactValidation: LiveData<String> get() = contactValidationState
    private val listingLocationValidationState = MutableLiveData<String>()
    val listingLocationValidation: LiveData<String> get() = listingLocationValidationState
    private val vehicleTypeValidationState = MutableLiveData<String>()
    val vehicleTypeValidation: LiveData<String> get() = vehicleTypeValidationState
    private val locationIdValidationState = MutableLiveData<String>()
    val locationIdValidation: LiveData<String> get() = locationIdValidationState
    private val routeValidationState = MutableLiveData<String>()
    val routeValidation: LiveData<String> get() = routeValidationState
    private val timeScheduleValidationState = MutableLiveData<String>()
    val timeScheduleValidation: LiveData<String> get() = timeScheduleValidationState
    private val timesValidationState = MutableLiveData<String>()
    val timesValidation: LiveData<String> get() = timesValidationState

    /**
     * Checks every rule rather than stopping at the first failure, so all messages appear
     * together. It returns false if any rule fails.
     */
    private fun validateFields(isUpdate: Boolean): Boolean {
        var valid = true
        if (apiParametersModel.title.isNullOrEmpty()) {
            titleValidationState.value = "Ad title is empty"
            valid = false
        } else {
            titleValidationState.value = null
        }
        if (apiParametersModel.description.isNullOrEmpty()) {
            descValidationState.value = "Ad description is empty"
            valid = false
        } else {
            descValidationState.value = null
        }
        if (selectedImageContainers.isNullOrEmpty()) {
            imagesValidationState.value = "Please select at least one image"
            valid = false
        } else {
            imagesValidationState.value = null
        }
        if (apiParametersModel.rental.isNullOrEmpty()) {
            rentalValidationState.value = "You have not specified a rental "
            valid = false
        } else {
            rentalValidationState.value = null
        }
        if (apiParametersModel.categories.isNullOrEmpty()) {
            propertyCategoryValidationState.value = "Please select at least one category for you AD"
            valid = false
        } else {
            propertyCategoryValidationState.value = null
            // Each category that has tags must have at least one of its tag IDs in
            // apiParametersModel.tags. For example, with category A tags {t1, t2}, category B tags
            // {t3} and selected [t1], B has no match, so the tag error is shown. Categories with
            // null or empty tags are ignored.
            if (availableTagsByCategory.isNotEmpty()) {
                var showTagError = false
                availableTagsByCategory.forEach {
                    if (it.tags.isNullOrEmpty().not()) {
                        if (!it.tags!!.any { element -> (element._id in apiParametersModel.tags) }) {
                            showTagError = true
                        }
                    }
                }
                if (showTagError) {
                    tagsValidationState.value = "Please select at least one tags for you AD"
                    valid = false
                }
            }
        }
        if (apiParametersModel.contactNumber.isNullOrEmpty()) {
            contactValidationState.value = "Please add a Contact Number"
            valid = false
        } else {
            contactValidationState.value = null
        }
        //address and listing location
        if (mainCategoryName != "Rides") {
            if (apiParametersModel.address == null) {
                addressValidationState.value = "Please add an Address."
                valid = false
            } else {
                // getCityId returns 0 when no city matched, and 0 is also the initial value, so 0
                // means the city is not resolved.
                if (apiParametersModel.address!!.cityId == 0) {
                    addressValidationState.value = "Please add an valid City."
                    valid = false
                } else {
                    addressValidationState.value = null
                }
            }
            // The location error is raised only when both coordinates are null. One coordinate
            // alone passes.
            if ((apiParametersModel.lat == null && apiParametersModel.lang == null)) {
                listingLocationValidationState.value = "Please add a Listing Location"
                valid = false
            } else {
                listingLocationValidationState.value = null
            }
        }
        if (mainCategoryName == "Rides") {
            if (rideCategoryName == "SHARED_VEHICLE") {
                // A shared ride runs on a route of at least two stops, at set times.
                if (apiParametersModel.route.size < 2) {
                    routeValidationState.value = "Please add a Route"
                    valid = false
                } else {
                    routeValidationState.value = null
                }
                if (apiParametersModel.schedule.isEmpty()) {
                    timeScheduleValidationState.value = "Please add the traveling times"
                    valid = false
                } else {
                    timeScheduleValidationState.value = null
                }
            }
            // Every ride, shared or not, needs a city ID. updateAddress also fills this field from
            // the address's cityId.
            if (apiParametersModel.locationId.isNullOrEmpty()) {
                locationIdValidationState.value = "Please add City"
                valid = false
            } else {
                locationIdValidationState.value = null
            }
        }
        // Only updates need the listing ID. New ads get their ID from the server.
        if (isUpdate) {
            if (listingIDState.value.isNullOrEmpty()) {
                propertyIDValidationState.value = "propertyID missing please try again"
                valid = false
            } else {
                propertyIDValidationState.value = null
            }
        }

        return valid
    }

    private val googlePlaceSearchResultState = MutableLiveData<List<Place>>()
    val googlePlacesSearchResult: LiveData<List<Place>> get() = googlePlaceSearchResultState
    /**
     * Shows the place search results from googlePlacesRepo. initialLoading covers the request, and
     * a null result leaves the previous list in place.
     */
    fun searchPlaces(query: String) = launch {
        initialLoadingState.value = true
        when (val result = googlePlacesRepo.searchPlaces(query)) {
            is ResultWrapper.Value -> {
                initialLoadingState.value = false
                result.value?.let {
                    googlePlaceSearchResultState.value = it
                }
            }
            is ResultWrapper.Error -> {
                initialLoadingState.value = false
                errorMessageState.value = result.error
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("Add_Listing", "(searchPlaces)Error: " + result.error)
            }
        }
    }

    private val selectedNameState = MutableLiveData<Map<String, String?>>()
    val selectedName: LiveData<Map<String, String?>> get() = selectedNameState
    /**
     * Publishes the chosen name and place ID as a map keyed by the NameParms names NAME and
     * PLACE_ID. The place ID may be null when the name was typed rather than picked.
     */
    fun selectNameValue(name: String, googlePlaceId: String?) {
        val map = hashMapOf<String, String?>()
        map[NameParms.NAME.name] = name
        map[NameParms.PLACE_ID.name] = googlePlaceId
        selectedNameState.value = map
    }
    private val selectedPlaceState = MutableLiveData<Place>()
    val selectedPlace: LiveData<Place> get() = selectedPlaceState

    private val selectedPlaceDetailState = MutableLiveData<PlaceDetail>()
    val selectedPlaceDetail: LiveData<PlaceDetail> get() = selectedPlaceDetailState

    /**
     * A null or empty list clears the model's rentals, so the next validateFields reports the
     * rental error.
     */
    fun updateRentals(rentals: List<Rental>?) {
        propertyRentalListState.value = rentals
        apiParametersModel.rental.clear()
        if (rentals.isNullOrEmpty().not()) {
            apiParametersModel.rental.addAll(rentals.orEmpty())
        }
    }

    /**
     * Replaces the model's category IDs with the IDs of the given sub categories, and sends the
     * same list to the adapter. For example, two categories with _id "a" and "b" give categories =
     * [a, b].
     */
    fun updateCategoryList(categoryList: List<SubCategory>) {
        categoriesState.value = categoryList
        val ids = ArrayList<String>()
        categoryList.forEach {
            ids.add(it._id)
        }
        apiParametersModel.categories.clear()
        apiParametersModel.categories.addAll(ids)
        selectedCategoryAdapter.updateSelectedCategoryList(categoryList)
    }

    /**
     * Stores the route as location_id strings in stop order. The list size feeds the two-stop
     * check for shared rides.
     */
    fun updateStopslist(stops: List<AddressLocation>) {
        stopsListState.value = stops
        apiParametersModel.route.clear()
        stops.forEach {
            apiParametersModel.route.add(it.location_id.toString())
        }
    }

    /**
     * Replaces the model's schedule with the given entries. An empty list triggers the travel time
     * error for shared rides.
     */
    fun updateSchedulelist(schedule: List<ScheduleModel>) {
        scheduleListState.value = schedule
        apiParametersModel.schedule.clear()
        apiParametersModel.schedule.addAll(schedule)
    }
    fun updateEmail(contactEmail: String) {
        apiParametersModel.contactEmail = contactEmail
    }
    /**
     * The city ID is copied as text into locationId. For example, cityId 12 gives "12".
     */
    fun updateAddress(address: Address) {
        apiParametersModel.address = address
        apiParametersModel.locationId = address.cityId.toString()
    }

    /**
     * Updates only the screen list. apiParametersModel is not touched here.
     */
    fun updateContactPersons(contactList: List<ContactNumber>) {
        contactPersonListState.value = contactList
    }

    /**
     * Keeps the description in both the LiveData for the screen and the request body.
     */
    fun setDescription(desc: String) {
        adDescriptionState.value = desc
        apiParametersModel.description = desc
    }

    fun setListingID(listingId: String) {
        listingIDState.value = listingId
    }

    /**
     * The same text becomes both the ad's title and its name in the request.
     */
    fun setTitle(title: String) {
        apiParametersModel.title = title
        apiParametersModel.name = title
    }

    /**
     * Sets the title to the place name right away. The detail request runs in its own coroutine,
     * so it finishes later and resolves the city ID then. Places without a place_id skip the
     * detail request.
     */
    fun setSelectedPlace(place: Place) {
        selectedPlaceState.value = place
        place.place_id?.let { getPlacedDetails(it) }
        apiParametersModel.title = place.name
    }
    /**
     * The full tag objects are kept for the screen, while the model receives only their IDs.
     * Because of the !!, a tag with a null _id throws here.
     */
    var selectedListingTags = arrayListOf<ListingTag>()
    fun setSelectedTags(tags: ArrayList<ListingTag>) {
        val ids = arrayListOf<String>()
        tags.forEach { ids.add(it._id!!) }
        selectedListingTags = tags
        apiParametersModel.tags = ids
    }


    /**
     * Fetches a place's details and derives the city ID from its address components. A sublocality
     * is looked up by city name and a postal_code by postcode. Each lookup overwrites
     * cityIdOrNull, so the last matching component wins. For example, a sublocality followed by a
     * postal code leaves the postcode result, which may be 0.
     */
    private fun getPlacedDetails(placeId: String) = launch {
        when (val result = googlePlacesRepo.getPlaceDetails(placeId)) {
            is ResultWrapper.Value -> {
                result.value?.let { details ->
                    val address = Address()
                    val addressComponents = details.address_components
                    // Without components, the details are still published, and the city ID keeps
                    // its previous value.
                    if (addressComponents.isNullOrEmpty()) {
                        selectedPlaceDetailState.value = details
                        return@let
                    }
                    addressComponents.forEach {
                        if (it.types?.contains("sublocality") == true) {
                            address.city = it.long_name
                            // getCityId suspends until the city load has finished, so the
                            // components are handled one after another.
                            var cityId = getCityId(address.city!!, CityType.City)
                            setCityId(cityId)
                        }
                        if (it.types?.contains("postal_code") == true) {
                            var cityId = getCityId(it.long_name, CityType.Postal)
                            setCityId(cityId)
                        }
                    }
                    // Published only after the city lookups, so an observer that reads cityId on
                    // this update sees the resolved value.
                    selectedPlaceDetailState.value = details
                }
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = result.error
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("Add_Listing", "(getPlacedDetails)Error: " + result.error)
            }
        }
    }

    /**
     * Loads the stored ad for editing. It sends the signed-in user's ID, which is null when no one
     * is signed in, the listing ID, and the last position kept on IdakApplzication as text.
     */
    fun loadUpdateData() = launch {
        loadAdProgressState.value = true
        val firebaseAuth = FirebaseAuth.getInstance()
        val userID = firebaseAuth.currentUser?.uid
        val listingId = listingIDState.value.toString()
        val currentLat = IdakApplzication.currentLat.toString()
        val currentLng = IdakApplzication.currentLng.toString()
        when (val result = listingRepo.getSingleListing(userID, listingId, currentLat, currentLng)) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    initialLoadingState.value = false
                    if (it == null) {
                        noDataState.value = true
                    }
                    singleListingDetailState.value = it
                }
                loadAdProgressState.value = false
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = result.error
                initialLoadingState.value = false
                loadAdProgressState.value = false

                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("Add_Listing", "(loadUpdateData)Error: " + result.error)
            }
        }
    }

    /**
     * Starts at 0, the value that means "no city matched". The cityId getter relies on it not
     * being null, which holds because the setter takes a non-null Int.
     */
    private var cityIdOrNull: Int? = 0

    val cityId: Int get() = cityIdOrNull!!

    private fun setCityId(newCityId: Int) {
        cityIdOrNull = newCityId
    }

    /**
     * Returns the matching row's location_id, or 0 when no row matches the name or postcode.
     */
    @WorkerThread
    internal suspend fun getCityId(value: String, cityType: CityType): Int {
        // The cities are cached by this load, so it must finish before the cache is read.
        getAllCities().join()
        // A postal code is matched against the cities' postcodes, a name against city_name.
        val address: AddressLocation? = if (cityType == CityType.Postal)
            // Loads every city and compares each postcode's text with value. For example, value
            // "10100" matches a row whose postcode prints as 10100.
            appDatabase.citiesDao().getAll().firstOrNull { it.postcode.toString() == value }
        else appDatabase.citiesDao().findCity(value)
        return address?.location_id ?: 0
    }

    private val cityListState = MutableLiveData<List<AddressLocation>>()
    val cityListObservable: MutableLiveData<List<AddressLocation>> get() = cityListState
    /**
     * Publishes the cities with the location_id 0 entry first and the rest sorted by name_en. For
     * example, [Kandy, entry 0, Colombo] becomes [entry 0, Colombo, Kandy]. getCityId waits on the
     * returned Job before it reads the city cache.
     */
    fun getAllCities() = launch {
        try {
            initialLoadingState.value = true
            when (val result = citiesRepo.getCities()) {
                is ResultWrapper.Value -> {
                    result.value?.let {
                        val allCityItem = it.firstOrNull { it.location_id == 0 }
                        // The cast keeps the same list object, so the remove below changes the
                        // list that the repository returned.
                        val citiesList = it as ArrayList<AddressLocation>
                        if (allCityItem != null) {
                            citiesList.remove(allCityItem)
                        }
                        val finalCitiesList = mutableListOf<AddressLocation>()
                        if (allCityItem != null) {
                            finalCitiesList.add(allCityItem)
                        }
                        finalCitiesList.addAll(citiesList.sortedBy { it.name_en })
                        cityListState.value = finalCitiesList
                        initialLoadingState.value = false
                    }
                }
                is ResultWrapper.Error -> {
                    errorMessageState.value = result.error
                    initialLoadingState.value = false
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.setCustomKey("Add_Listing", "(getAllCities)Error: " + result.error)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            initialLoadingState.value = false
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("Add_Listing", "(getAllCities)Error: " + e)
        }
    }
    private val locationListData = MutableLiveData<List<AddressLocation>>()
    val locationListDataObservable: MutableLiveData<List<AddressLocation>> get() = locationListData
    private val locationDataLoadState = MutableLiveData<Boolean>()
    val locationDataLoadingObservable: MutableLiveData<Boolean> get() = locationDataLoadState
    /**
     * Builds the same ordering as getAllCities but publishes to locationListData. It uses first,
     * which throws NoSuchElementException when no entry has location_id 0.
     */
    private fun getAllLocations() = launch {
        locationDataLoadState.value = true
        try {
            when (val result = citiesRepo.getCities()) {
                is ResultWrapper.Value -> {
                    locationDataLoadState.value = false
                    result.value?.let {
                        val allCityItem = it.first { it.location_id == 0 }
                        val citiesList = it as ArrayList<AddressLocation>
                        citiesList.remove(allCityItem)
                        val finalCitiesList = mutableListOf<AddressLocation>()
                        finalCitiesList.add(allCityItem)
                        finalCitiesList.addAll(citiesList.sortedBy { it.name_en })
                        locationListData.value = finalCitiesList
                    }
                }
                is ResultWrapper.Error -> {
                    locationDataLoadState.value = false
                    errorMessageState.value = result.error
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            errorMessageState.value = e
        }
    }


    /**
     * Chooses the image source in order: a local URI is copied to a file, compressed with
     * Compressor and decoded. Otherwise the given URL is decoded. With neither, or when decoding
     * yields null, it throws. The bitmap is then stored under a random name and its download URL
     * returned.
     */
    @Throws(Exception::class)
    internal suspend fun uploadImageToFirebase(imageUri: Uri?, imageURL: String?): String {
        val bitmap: Bitmap? = when {
            imageUri != null -> {
                val contentResolver = IdakApplzication.applicationContext().contentResolver
                // The async result is awaited at once, so the copy finishes before compression
                // starts.
                val file = async { uriToFile(contentResolver, imageUri) }.await()
                val compressed = Compressor.compress(IdakApplzication.applicationContext(), file)
                processUploadURLBitmap(imageFile = compressed)
            }
            imageURL != null -> {
                processUploadURLBitmap(imageURL = imageURL)
            }
            else -> {
                null
            }
        }
        if (bitmap == null) throw Exception("Image Upload Failed!")

        val baos = ByteArrayOutputStream()
        // Re-encoded as JPEG at quality 100, so the stored file is a fresh JPEG whatever the
        // source format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()

        val storage = FirebaseStorage.getInstance()
        // A random UUID under "property/" gives each upload its own object, so repeated uploads of
        // one image never overwrite each other.
        val ref = storage.reference.child("property/" + UUID.randomUUID().toString())

        // Waits for the upload to complete, then asks the uploaded reference for its download URL
        // and waits for that too.
        val imageUrl = ref.putBytes(data).await().storage.downloadUrl.await()
        return imageUrl.toString()
    }

    /**
     * Suspends the caller until the loader resumes the continuation. The decoding runs in a
     * GlobalScope coroutine, so cancelling this view model does not stop it.
     */
    @WorkerThread
    internal suspend fun processUploadURLBitmap(imageURL: String? = null, imageFile: File? = null): Bitmap? =
        suspendCancellableCoroutine { continuation ->
            GlobalScope.launch {
                decodeUploadBitmap(continuation, imageFile, imageURL)
            }
        }

    /**
     * Copies a picked image into app storage, so Compressor can read it as a file.
     */
    private fun uriToFile(resolver: ContentResolver, uri: Uri): File =
        UploadImageFileWriter(resolver, uri).write()

    /**
     * Decodes the bitmap to upload, from the URL or else the file, and resumes the continuation.
     */
    private suspend fun decodeUploadBitmap(continuation: CancellableContinuation<Bitmap?>, imageFile: File?, imageURL: String?) =
        UploadBitmapLoader(continuation, imageURL, imageFile).load()


    /**
     * Loads the sub categories of one main category from the API. A null value leaves both the
     * list and the progress flag unchanged.
     */
    fun getSubCategories(mainCategoryId: String) = launch {
        subCategoriesProgressState.value = true
        when (val result = mobileApiRepo.getSubCategories(mainCategoryId)) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    subCategoriesState.value = it
                    subCategoriesProgressState.value = false
                }
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = result.error
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("Add_Listing", "(getSubCategories)Error: " + result.error)

            }
        }
    }

    /**
     * Reads the cached main categories first and publishes them, even if empty. Only an empty or
     * null cache leads to the API call, whose result replaces the published list.
     */
    fun getMainCategories() = launch {
        mainCategoriesLoadProgress.value = true
        val dao = appDatabase.categoriesDao()
        val categoryList = dao.getAllMainCategories()
        mainCategoriesState.value = categoryList
        //if cache not empty return
        if (categoryList.isNullOrEmpty().not()) {
            mainCategoriesLoadProgress.value = false
            return@launch
        }
        when (val result = mobileApiRepo.getMainCategories()) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    mainCategoriesState.value = it
                }
                mainCategoriesLoadProgress.value = false
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = result.error
                mainCategoriesLoadProgress.value = false
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("Add_Listing", "(getMainCategories)Error: " + result.error)
            }
        }
    }

    /**
     * Checks the vehicle type cache first and uses the API only when it is empty. This loader
     * reports through loadAdProgress, the same flag loadUpdateData uses.
     */
    fun getVehicleTypes() = launch {
        loadAdProgressState.value = true
        val dao = appDatabase.vehicleTypeDao()
        val cache = dao.getAll()
        if (cache.isNullOrEmpty().not()) {
            loadAdProgressState.value = false
            vehicleTypeListState.value = cache
            return@launch
        }
        when (val result = listingRepo.getVehicleTypes()) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    vehicleTypeListState.value = it
                }
                loadAdProgressState.value = false
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = result.error
                loadAdProgressState.value = false
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("Add_Listing", "(getVehicleTypes)Error: " + result.error)
            }
        }
    }
    private val listingTagsListProgressState = MutableLiveData<Boolean>()
    val listingTagsByCategoryProgressObservable: LiveData<Boolean> get() = listingTagsListProgressState
    private val listingTagsListState = MutableLiveData<List<ListingTagsByCategory>>()
    val listingTagsByCategoryObservable: MutableLiveData<List<ListingTagsByCategory>> get() = listingTagsListState
    /**
     * Read by validateFields for the tag rule. getListingTags publishes only to
     * listingTagsListState, so this public list changes only when a caller assigns it.
     */
    var availableTagsByCategory = arrayListOf<ListingTagsByCategory>()

    /**
     * Loads the tags grouped by each chosen sub category ID. A null value keeps the previous
     * groups while still clearing the progress flag.
     */
    fun getListingTags(selectedSubCategories: ArrayList<String>) = launch {
        listingTagsListProgressState.value = true
        when (val result = listingRepo.getListingTagsByCategory(selectedSubCategories)) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    listingTagsListState.value = it
                }
                listingTagsListProgressState.value = false
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = result.error
                listingTagsListProgressState.value = false
                val crashlytics = FirebaseCrashlytics.getInstance()
                crashlytics.setCustomKey("Add_Listing", "(getListingTags)Error: " + result.error)
            }
        }
    }
}

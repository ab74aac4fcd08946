/*
 * Fetches listings near a point for the map screen and publishes the result through LiveData.
 * getNearbyListing starts a coroutine that fills the shared parameter model, turns it into a
 * string map, and calls the repository. It raises the loading flag before the call and lowers it
 * in both result branches, then posts either the list or the exception.
 */
package com.syrilin.idak.ui.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.NearbyPropertyParmsModel
import com.syrilin.idak.repository.ListingRepo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class ListingMapViewModel(val listingRepo: ListingRepo, uiContext: CoroutineContext) :
    BaseViewModel(uiContext) {

    private val listingListState = MutableLiveData<List<Listing>>()

    private val errorMessageState = MutableLiveData<Exception>()

    private val loadingIndicatorState = MutableLiveData<Boolean>()

    val listingList: LiveData<List<Listing>>
        get() = listingListState

    val errorMessage: LiveData<Exception>
        get() = errorMessageState

    val loadingObserver: MutableLiveData<Boolean>
        get() = loadingIndicatorState

    /**
     * Reused on every call, so any field this class does not set keeps whatever value it already
     * held.
     */
    val apiParametersModel = NearbyPropertyParmsModel()

    fun getNearbyListing(lat : Double, lng : Double, nearbyRadius : Int, categoryId : String?, mainCategoryId: String?) = launch {
        apiParametersModel.lat = lat.toString()
        apiParametersModel.lng = lng.toString()
        apiParametersModel.distance = nearbyRadius
        apiParametersModel.categoryId = categoryId
        apiParametersModel.mainCategoryId = mainCategoryId
        // Convert the parameter model into a string map for the request
        val mapType = object : TypeToken<HashMap<String, String>>() {}.type
        // Serializing to JSON and reading it back as a string map turns each value into a string,
        // for example distance 5 becomes "5". Gson skips null fields by default, so a null
        // categoryId leaves no key in the map.
        val params: HashMap<String, String> = Gson().fromJson(Gson().toJson(apiParametersModel), mapType)
        // Set before the suspending repository call so observers can show progress while the
        // request runs.
        loadingIndicatorState.value = true
        when (val result = listingRepo.getNearByListing(params)){
            is ResultWrapper.Value -> {
                loadingIndicatorState.value = false
                listingListState.value = result.value
            }
            is ResultWrapper.Error -> {
                loadingIndicatorState.value = false
                errorMessageState.value = result.error
            }
        }
    }

}

/*
 * Loads the user's listings and a listing's status, and changes a listing's visibility, by running
 * repository calls in coroutines and publishing the results through LiveData. Each operation
 * raises a loading flag and suspends on a repository call that returns a ResultWrapper. On Value
 * it lowers the flag and publishes the non-null payload; on Error it posts a generic Exception and
 * lowers the flag. Listing loads and status lookups share one loading flag, and all three
 * operations share one error stream.
 */
package com.syrilin.idak.ui.myListings.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.syrilin.idak.Constants
import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingStatus
import com.syrilin.idak.model.ListingVisibilityChangeResult
import com.syrilin.idak.repository.BoostingRepo
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.UserRepo

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class MyListingViewModel(
    val userRepo: UserRepo,
    val listingRepo: ListingRepo,
    val boostingRepo: BoostingRepo,
    uiContext: CoroutineContext
) : BaseViewModel(uiContext) {

    /**
     * These private holders are written by the coroutines below, but myListingObservable and
     * noDataAvailable expose two of them as MutableLiveData, so observers can write those too.
     */
    private val myListingsListState = MutableLiveData<List<Listing>>()
    private val initialLoadingState = MutableLiveData<Boolean>()
    private val errorMessageState = MutableLiveData<Exception>()
    private val noDataState = MutableLiveData<Boolean>()
    private val listingStatusState = MutableLiveData<ListingStatus>()
    /**
     * Starts as the ACTIVE ad type; it is public and mutable, so callers may switch it.
     */
    var type = Constants.MyAdTypes.ACTIVE.type
    private val visibilityLoadingState = MutableLiveData<Boolean>()

    /**
     * Observables for My Listings
     * observe [myListingsListState] for list of My Listings
     * observe [initialLoadingState] for loading operations
     * observe [errorMessageState] for exceptions / errors
     * */

    val myListingObservable: MutableLiveData<List<Listing>> get() = myListingsListState

    val initialLoading: LiveData<Boolean> get() = initialLoadingState

    val errorMessage: LiveData<Exception> get() = errorMessageState

    val noDataAvailable: MutableLiveData<Boolean> get() = noDataState


    val listingStatusObservable: LiveData<ListingStatus> get() = listingStatusState

    /**
     *Observable for Listing Visibility Change
     * Observes [visibilityLoadingState] for loading operations
     * */
    val visibilityChangeLoadingObserver: LiveData<Boolean> get() = visibilityLoadingState


    /**
     * Raises initialLoading before the suspending repo call. An empty list still gets published,
     * and noDataAvailable tells whether the list is empty.
     */
    fun loadMyListings(userId: String) = launch {
        initialLoadingState.value = true
        val listings = userRepo.getMyProperties(userId)
        // Only the Value and Error cases are handled, and a Value with a null payload publishes
        // nothing.
        when (listings) {
            is ResultWrapper.Value -> listings.value?.let {
                initialLoadingState.value = false
                // This is set before the list is published, so an observer of the list already
                // sees the matching flag; for example, an empty list has set it to true.
                noDataState.value = it.isEmpty()
                myListingsListState.value = it
            }
            is ResultWrapper.Error -> {
                // The repository's error is not passed on, so observers always get this fixed
                // message.
                errorMessageState.value = Exception("Oops! Something went wrong")
                initialLoadingState.value = false
            }
        }

    }

    fun getListingStatus(listingId: String) = launch {
        // This shares initialLoadingState with loadMyListings, so whichever call finishes first
        // clears the flag for both.
        initialLoadingState.value = true
        when (val listingDetails = listingRepo.getListingStatus(listingId)) {
            is ResultWrapper.Value -> listingDetails.value?.let {
                initialLoadingState.value = false
                listingStatusState.value = it
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = Exception("Oops! Something went wrong")
                initialLoadingState.value = false
            }
        }

    }

    /**
     * Unlike the loaders, this hands its result to the caller's callback instead of LiveData,
     * while errors still go to the shared errorMessage.
     */
    fun changeVisibility(
        userId: String,
        listingId: String,
        visibility: Constants.ListingVisibility,
        onVisibilityChange: ((result: ListingVisibilityChangeResult) -> Unit)
    ) = launch {
        visibilityLoadingState.value = true
        when (val visibilityChangeResult =
            userRepo.changeListingVisibility(userId, visibility, listingId)) {
            is ResultWrapper.Value -> visibilityChangeResult.value?.let {
                // The flag is lowered before the callback runs, so the callback sees loading as
                // already finished.
                visibilityLoadingState.value = false
                onVisibilityChange(it)
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = Exception("Oops! Something went wrong")
                visibilityLoadingState.value = false
            }
        }
    }

}

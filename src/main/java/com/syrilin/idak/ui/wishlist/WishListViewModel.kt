/*
 * Holds the wish list screen's state as private MutableLiveData, exposed read-only except for the
 * no-data flag. Each public method launches a coroutine in the BaseViewModel scope built from
 * uiContext, calls UserRepo and then publishes the progress, result or error. Because values are
 * set with LiveData.setValue, that context must run on the main thread. Adding or removing and
 * fetching use separate progress flags, so each can be shown on its own.
 */
package com.syrilin.idak.ui.wishlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrilin.idak.Constants
import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.Listing
import com.syrilin.idak.repository.UserRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class WishListViewModel(val userRepo: UserRepo, uiContext: CoroutineContext):
    BaseViewModel(uiContext) {

    private val errorMessageState: MutableLiveData<Exception> = MutableLiveData()

    private val addToWishListProgressState = MutableLiveData<Boolean>()

    private val getWishListProgressState = MutableLiveData<Boolean>()

    private val wishListList = MutableLiveData<List<Listing>>()

    private val isAddedToWishList = MutableLiveData<Boolean>()

    private val propertyAlreadyAddedToList = MutableLiveData<Boolean>()

    private val noDataAvailableState = MutableLiveData<Boolean>()


    val errorMessage: LiveData<Exception>
        get() = errorMessageState

    val addToWishListProgress: LiveData<Boolean>
        get() = addToWishListProgressState

    val getWishListProgress: LiveData<Boolean>
        get() = getWishListProgressState

    val wishListObservable: LiveData<List<Listing>>
        get() = wishListList

    fun isAddedToWishListObserver(): LiveData<Boolean>
        = isAddedToWishList

    /**
     * Typed as MutableLiveData, so observers can also write this flag.
     */
    val noDataAvailableObserver: MutableLiveData<Boolean>
        get() = noDataAvailableState


    /**
     * The add flag means add when true and remove when false. On success the observer receives
     * that requested flag, not state read back. On error the flag is left as it was.
     */
    fun addToWishList(userID: String,  type: Constants.ListingType, listingId: String, add: Boolean): Job {
        return launch {
            addToWishListProgressState.value = true
            // Progress goes to true before the repository call and back to false in both branches.
            when(val res = userRepo.addToWishList(userID, type, listingId, add)) {
                is ResultWrapper.Value -> {
                    isAddedToWishList.value = add
                    addToWishListProgressState.value = false
                }
                is ResultWrapper.Error -> {
                    errorMessageState.value = res.error
                    addToWishListProgressState.value = false
                }
            }
        }
    }

    fun getWishList(userID: String): Job{
        return launch {
            getWishListProgressState.value = true
            when(val res = userRepo.getWishList(userID)) {
                is ResultWrapper.Value -> {
                    // A null list publishes nothing and leaves getWishListProgress at true.
                    res.value?.let {
                        // The flag is only ever set to true here, never reset, and an empty list
                        // is still published to wishListObservable.
                        if(it.isEmpty()){
                            noDataAvailableState.value = true
                        }
                        wishListList.value = it
                        getWishListProgressState.value = false
                    }
                }
                is ResultWrapper.Error -> {
                    // This branch does not reset getWishListProgress, so it stays true after an
                    // error.
                    errorMessageState.value = res.error
                }
            }
        }
    }
}

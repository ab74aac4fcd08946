/*
 * Collects a report against a listing and sends it through the repository. The screen sets the
 * listing id, listing type, chosen reason and optional message, then calls reportAd, which checks
 * the input before calling the repository. getReasons loads the reasons the user can choose from.
 * Results reach the screen through LiveData: progress, success, error and validation text, with
 * both coroutines sharing one progress flag.
 */
package com.syrilin.idak.ui.reportAds

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.ReportReason
import com.syrilin.idak.repository.ReportAdsRepo
import com.google.firebase.auth.FirebaseAuth
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class ReportAdsViewModel(
    private val reportRepo: ReportAdsRepo,
    uiContext: CoroutineContext

) : BaseViewModel(uiContext) {

    private val errorMessageState = MutableLiveData<Exception>()
    private val reportAdProgressState = MutableLiveData<Boolean>()
    private val reportAdSuccessState = MutableLiveData<Boolean>()
    private val reportReasonsState = MutableLiveData<List<ReportReason>>()

    private val messageState = MutableLiveData<String>()
    private val messageValidationState = MutableLiveData<String>()

    val errorMessage: LiveData<Exception> get() = errorMessageState
    val reportAdProgress: LiveData<Boolean> get() = reportAdProgressState
    val reportAdSuccess: LiveData<Boolean> get() = reportAdSuccessState
    val reportReasonObserver: MutableLiveData<List<ReportReason>> get() = reportReasonsState

    val message: LiveData<String> get() = messageState
    val messagetValidation: LiveData<String> get() = messageValidationState

    private var listingId: String? = null
    var selectedReason: ReportReason? = null
    private var userId: String? = null
    var typeOfListing: String? = null

    init {
        // The !! throws when no Firebase user is signed in, so creating this view model requires a
        // signed-in user.
        userId = FirebaseAuth.getInstance().currentUser?.uid!!
    }


    fun setMessage (message: String) {
        // An empty string is ignored, so clearing the text field leaves the previous message in
        // place.
        if (message.isNotEmpty()) {
            messageState.value = message
        }
    }

    fun setListingID(id: String) {
        // An empty id is ignored and any earlier id is kept.
        if (id.isNotEmpty()) {
            listingId = id
        }
    }



    /**
     * Checks run in a fixed order, each stopping at the first failure: a description for "other",
     * then a chosen reason, then listing and user ids, then listing type. Only the first two write
     * validation text; the rest report through errorMessage.
     */
    fun reportAd() = launch {

        // A description is required when the "other" reason is chosen
        if (selectedReason?.reason?.toLowerCase() == "other") {
            if (message.value.isNullOrEmpty()) {
                messageValidationState.value = "Description is mandatory"
                return@launch
            }
        }

        if (selectedReason == null) {
            messageValidationState.value = "Please select reason"
            return@launch
        }

        messageValidationState.value = ""

        if (listingId.isNullOrEmpty() || userId.isNullOrEmpty()) {
            reportAdProgressState.value = false
            errorMessageState.value = Exception("Some Fields missing")
            return@launch
        }

        if (typeOfListing == null) {
            reportAdProgressState.value = false
            errorMessageState.value = Exception("type of listing id missing")
            return@launch
        }

        // A reason without an _id ends the call silently, with no progress, error or validation
        // change.
        val reasonId = selectedReason!!._id ?: return@launch

        reportAdProgressState.value = true
        when (val result = reportRepo.reportListingAd(
            listingId!!,
            message.value ?: "",
            userId!!,
            typeOfListing!!,
            reasonId
        )) {
            is ResultWrapper.Value -> {
                // A successful result carrying null leaves progress at true and never signals
                // success.
                result.value?.let {
                    reportAdProgressState.value = false
                    reportAdSuccessState.value = true
                }
            }
            is ResultWrapper.Error -> {
                reportAdProgressState.value = false
                errorMessageState.value = result.error
            }
        }

    }

    fun getReasons() = launch {
        reportAdProgressState.value = true

        when (val result = reportRepo.getReportReasons()) {
            is ResultWrapper.Value -> {
                // A null list leaves progress at true, as in reportAd.
                result.value?.let {
                    reportAdProgressState.value = false
                    reportReasonsState.value = it
                }
            }

            is ResultWrapper.Error -> {
                reportAdProgressState.value = false
                // The repository's own error is replaced by a generic message here, while reportAd
                // passes result.error through.
                errorMessageState.value = Exception("Oops! Something went wrong")
            }
        }
    }



}

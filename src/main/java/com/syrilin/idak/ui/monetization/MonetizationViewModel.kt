/*
 * Drives the payment screens of the monetization flow: it loads check-out options and the user's
 * ads, applies coupon codes, starts and completes payments, and copies, compresses and uploads
 * bank-slip images. Each public operation launches a coroutine on the UI context, calls one
 * repository and unwraps its ResultWrapper. A Value pushes its payload into a matching
 * MutableLiveData, and an Error goes to one of three exception LiveData. All operations except
 * initPayment share initialLoadingState as a busy flag. boostOptionsResult and appliedCouponCode
 * are plain fields that hold selections across calls without notifying anyone.
 */
package com.syrilin.idak.ui.monetization

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.syrilin.idak.common.BaseViewModel
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.common.ToastUtils
import com.syrilin.idak.model.ApplyCouponCodeResult
import com.syrilin.idak.model.BankSlipRequest
import com.syrilin.idak.model.BoostOptionResult
import com.syrilin.idak.model.MyAdModel
import com.syrilin.idak.model.Payment
import com.syrilin.idak.model.PaymentRequest
import com.syrilin.idak.repository.BoostingRepo
import com.syrilin.idak.repository.PaymentRepo
import com.syrilin.idak.repository.UserRepo
import com.syrilin.idak.ui.monetization.checkout.CheckOutOptions
import com.syrilin.idak.ui.monetization.checkout.RateCard
import com.facebook.FacebookSdk
import id.zelory.compressor.constraint.Constraint
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class MonetizationViewModel constructor(
    val boostingRepo: BoostingRepo,
    val userRepo: UserRepo,
    var paymentRepo: PaymentRepo,
    uiContext: CoroutineContext
) : BaseViewModel(uiContext) {

    /**
     * Read and written only through getBoostOptionsResult and setBoostOptionsResult, so setting it
     * notifies no observer.
     */
    private var boostOptionsResult: BoostOptionResult? = null
    /**
     * Written by setAppliedCouponCode and also by every successful applyCouponCode, so the last
     * successful coupon replaces any value set by hand.
     */
    private var appliedCouponCode: ApplyCouponCodeResult? = null
    private val boostOptionListState: MutableLiveData<BoostOptionResult> = MutableLiveData()
    /**
     * These getters expose the MutableLiveData itself, so outside code can post values as well as
     * observe them; loadMyAds writes noDataAvailable the same way.
     */
    val boostOptionListObservable: MutableLiveData<BoostOptionResult>
        get() = boostOptionListState

    private val myAdsListState: MutableLiveData<List<MyAdModel>> = MutableLiveData()
    val myAdsListObservable: MutableLiveData<List<MyAdModel>>
        get() = myAdsListState

    private val couponCodeState: MutableLiveData<ApplyCouponCodeResult> = MutableLiveData()
    val couponCodeObserver: MutableLiveData<ApplyCouponCodeResult>
        get() = couponCodeState

    /**
     * Set true when an operation starts and false when its result or error arrives; initPayment
     * never touches it.
     */
    private val initialLoadingState: MutableLiveData<Boolean> = MutableLiveData()
    val initialLoading: LiveData<Boolean>
        get() = initialLoadingState

    /**
     * Fed by initPayment, loadCheckOutOptions, loadMyAds and applyCouponCode, while
     * completePayment and the bank-slip upload report through their own error LiveData.
     */
    private val errorMessageState: MutableLiveData<Exception> = MutableLiveData()
    val errorMessage: LiveData<Exception>
        get() = errorMessageState

    private val completeErrorMessageState: MutableLiveData<Exception> = MutableLiveData()
    val completeErrorMessage: LiveData<Exception>
        get() = completeErrorMessageState

    private val uploadBankSlipErrorMessageState: MutableLiveData<Exception> = MutableLiveData()
    val uploadBankSlipErrorMessage: LiveData<Exception>
        get() = uploadBankSlipErrorMessageState

    private val noDataState: MutableLiveData<Boolean> = MutableLiveData()
    val noDataAvailable: MutableLiveData<Boolean>
        get() = noDataState

    private val initPaymentRequestState: MutableLiveData<PaymentRequest> = MutableLiveData()
    val initPaymentRequestObservable: MutableLiveData<PaymentRequest>
        get() = initPaymentRequestState

    private val paymentCompleteState: MutableLiveData<Payment?> = MutableLiveData()
    val paymentCompleteObservable: MutableLiveData<Payment?>
        get() = paymentCompleteState

    private val uploadBankSlipState: MutableLiveData<BankSlipRequest?> = MutableLiveData()
    val uploadBankSlipObservable: MutableLiveData<BankSlipRequest?>
        get() = uploadBankSlipState

    private val checkOutOptionsState: MutableLiveData<CheckOutOptions> = MutableLiveData()
    val checkOutOptionsObservable: MutableLiveData<CheckOutOptions>
        get() = checkOutOptionsState

    fun initPayment(
        listingId: String,
        firebaseId: String,
        rateCardIds: List<RateCard>,
        couponCode: String?,
        amount: Double,
        paymentType: String
    ) = launch {
        // A successful result with a null value posts nothing, so observers see neither a request
        // nor an error.
        val result = paymentRepo.initPayment(listingId, firebaseId, rateCardIds, couponCode, amount, paymentType)

        when (result) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    initPaymentRequestState.value = it
                }
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = result.error
            }
        }
    }

    fun uploadBankSlip(activity: Activity, paymentRequestId: String, listingId: String, imageUri: Uri) = launch {
        // Cleared only by a copy or compression error or by the upload result, not when the copy
        // finishes.
        initialLoadingState.value = true

        // Copies the picked image into a fixed file in app-private storage, so each call
        // overwrites the previous slip before it is compressed. An image that cannot be read is
        // reported as an upload error.
        val file = async {
            try {
                activity.applicationContext.contentResolver.openInputStream(imageUri).use { inputStream ->
                    val destinationFile = File(activity.applicationContext.getFileStreamPath("bankslip.jpeg").path)
                    destinationFile.outputStream().use { output ->
                        val buffer = ByteArray(4 * 1024) // Buffer size (4k is common)
                        var read: Int
                        // Copies in 4 KB chunks until read returns -1; a 10,000-byte image is
                        // written as 4096, 4096 and then 1808 bytes.
                        while (inputStream!!.read(buffer).also { read = it } != -1) {
                            output.write(buffer, 0, read)
                        }
                        output.flush()
                    }
                    return@async destinationFile
                }
            } catch (e: Exception) {
                uploadBankSlipErrorMessageState.value = e
                initialLoadingState.value = false
                null
            }
        }
        // A null file means the copy already failed, reported its error and cleared the busy flag,
        // so the coroutine simply stops.
        val localFile = file.await() ?: return@launch
        // Compressed output goes to an "idak" folder under the app's files directory.
        val targetDir = File(activity.filesDir.toString() + File.separator + "idak")
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        } else if (!targetDir.isDirectory && targetDir.canWrite()) {
            targetDir.delete()
            targetDir.mkdirs()
        }
        // Luban runs the compression and reports through the listener; images of 100 KB or less
        // skip compression and are passed on as they are.
        Luban.with(activity)
            .load(localFile)
            .ignoreBy(100)
            .setTargetDir(targetDir.path)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {}
                override fun onSuccess(file: File) {
                    // Starts a separate coroutine for the upload, so the busy flag stays true
                    // until the API result arrives.
                    uploadBankSlipAPICall(file, paymentRequestId, listingId)
                }

                override fun onError(e: Throwable) {
                    // A compression error with no message shows no toast but still clears the busy
                    // flag, and it posts nothing to uploadBankSlipErrorMessage.
                    e.message?.let { ToastUtils.showToast(activity, it, ToastUtils.TYPES.ERROR) }
                    initialLoadingState.value = false
                }
            }).launch()
    }

    fun uploadBankSlipAPICall(file: File, paymentRequestId: String, listingId: String) = launch {
        val result = paymentRepo.uploadBankSlip(Uri.fromFile(file), listingId, paymentRequestId)
        when (result) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    // The busy flag is cleared only together with a non-null slip, since a null
                    // value skips this block.
                    initialLoadingState.value = false
                    uploadBankSlipState.value = it
                }
            }
            is ResultWrapper.Error -> {
                uploadBankSlipErrorMessageState.value = result.error
                initialLoadingState.value = false
            }
        }
    }

    // Copies the picked image into the SDK cache directory; reports failure through the callback
    private suspend fun openFileAndWriteCacheDirectory(applicationContext: Context, imageUri: Uri, callback: (status: Boolean, file: File?) -> Unit) {
        try {
            val contentResolver = applicationContext.contentResolver
            val file = async {
                contentResolver.openInputStream(imageUri).use {
                    // Uses one fixed file name in the SDK cache directory, so each call overwrites
                    // the previous copy.
                    val cacheFile = File(FacebookSdk.getCacheDir(), "cacheFileAppeal")
                    cacheFile.outputStream().use { fileOutputStream ->
                        val data = ByteArray(4096)
                        var count = it!!.read(data)
                        while (count != -1) {
                            fileOutputStream.write(data, 0, count)
                            count = it.read(data)
                        }
                        fileOutputStream.flush()
                    }
                    return@async cacheFile
                }
            }
            file.await()
        } catch (e: Exception) {
            // Any failure to open, read or write the image ends here with status false and no
            // file.
            callback(false, null)
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row the resolver returns for the uri and gives
     * back that path string.
     */
    fun getPath(activity: Activity, uri: Uri): String? {
        try {
            val projection = arrayOf(MediaStore.Images.Media.DATA)
            val cursor: Cursor? = activity.contentResolver.query(uri, projection, null, null, null)
            if (cursor != null) {
                // getColumnIndexOrThrow throws when the provider has no DATA column, and the catch
                // turns that into null.
                val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                // On an empty cursor moveToFirst returns false and the following getString throws,
                // so the method also returns null.
                cursor.moveToFirst()
                val filePath = cursor.getString(column_index)
                cursor.close()
                return filePath
            }
        } catch (e: Exception) {
            return null
        }
        // Reached when the query returns no cursor at all.
        return null
    }

    fun completePayment(
        paymentRequestId: String,
        sign: String?,
        paymentNo: Number?,
        paymentReferenceId: String?,
        message: String,
        listingId: String,
        rateCardIds: List<RateCard>,
        couponCode: String?,
        selectedPaymentType: String
    ) = launch {
        // Errors from this call go to completeErrorMessage rather than errorMessage, so the screen
        // can handle a failed completion apart from load failures.
        initialLoadingState.value = true
        // Passes the payment request id, the gateway fields sign, paymentNo and paymentReferenceId
        // (each may be null), the message, and the same rate cards and coupon used to start the
        // payment.
        val result = paymentRepo.completePayment(paymentRequestId, sign, paymentNo, paymentReferenceId, message, listingId, rateCardIds, couponCode, selectedPaymentType)
        when (result) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    initialLoadingState.value = false
                    paymentCompleteState.value = it
                }
            }
            is ResultWrapper.Error -> {
                completeErrorMessageState.value = result.error
                initialLoadingState.value = false
            }
        }
    }

    fun loadCheckOutOptions(listingId: String, firebaseId: String)= launch {
        initialLoadingState.value = true
        // Named arguments pin listingId and firebaseId to the matching repository parameters.
        val result = paymentRepo.getCheckOutOptions(listingId =  listingId, firebaseId =  firebaseId)
        when (result) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    initialLoadingState.value = false
                    checkOutOptionsState.value = it
                }
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = result.error
                initialLoadingState.value = false
            }
        }
    }

    fun loadMyAds(userId: String) = launch {
        initialLoadingState.value = true
        val result = userRepo.getMyAds(userId = userId)
        when (result) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    initialLoadingState.value = false
                    // An empty list sets noDataAvailable to true and is still posted below, so
                    // observers of both LiveData fire.
                    if (it.isEmpty()) {
                        noDataAvailable.value = true
                    }
                    myAdsListState.value = it
                }
            }
            is ResultWrapper.Error -> {
                errorMessageState.value = result.error
                initialLoadingState.value = false
            }
        }
    }

    /**
     * isSatisfied is true when the name has no uppercase character, so "photo.jpg" is satisfied.
     * satisfy renames, for example "IMG_1.JPG" to "img_1.jpg", and returns the new path.
     */
    class MyLowerCaseNameConstraint : Constraint {
        override fun isSatisfied(imageFile: File): Boolean {
            return imageFile.name == imageFile.name.toLowerCase()
        }

        override fun satisfy(imageFile: File): File {
            val renamedFile = File(imageFile.parent,imageFile.name.toLowerCase())
            imageFile.renameTo(renamedFile)
            return renamedFile
        }

    }

    /**
     * Plain accessors for a value kept between screens; they neither load nor validate anything.
     */
    fun getBoostOptionsResult(): BoostOptionResult? {
        return boostOptionsResult
    }

    fun setBoostOptionsResult(boostOptionResult: BoostOptionResult?) {
        boostOptionsResult = boostOptionResult
    }

    fun getAppliedCouponCode(): ApplyCouponCodeResult? = appliedCouponCode
    fun setAppliedCouponCode(code: ApplyCouponCodeResult?) {
        appliedCouponCode = code
    }

    fun applyCouponCode(
        code: String,
        rateCardIdList: List<String>,
        listingId: String,
        firebaseId: String
    ) = launch {
        initialLoadingState.value = true
        // Sends the code together with the selected rate card ids, the listing and the firebase
        // id, so the server validates the coupon against that selection.
        val result = boostingRepo.applyCouponCode(code, rateCardIdList, listingId, firebaseId)
        when (result) {
            is ResultWrapper.Value -> {
                result.value?.let {
                    initialLoadingState.value = false
                    couponCodeState.value = it
                    // Stored as well as posted, so later callers can read the coupon through
                    // getAppliedCouponCode without observing couponCodeObserver.
                    appliedCouponCode = it
                }
            }
            is ResultWrapper.Error -> {
                // A rejected code leaves any earlier appliedCouponCode in place; only the error is
                // posted.
                errorMessageState.value = result.error
                initialLoadingState.value = false
            }
        }
    }
}

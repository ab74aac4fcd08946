/*
 * Sends the checkout payment calls to the backend through RetrofitService and turns each outcome
 * into a ResultWrapper instead of throwing. initPayment and completePayment build a JSON body by
 * hand, uploadBankSlip sends a multipart form that carries the slip image, and getCheckOutOptions
 * passes its ids straight to the service call. Each method catches any Exception, prints its stack
 * trace and returns an Error that keeps only the message. The methods share no state between
 * calls.
 */
package com.syrilin.idak.repository

import android.accounts.NetworkErrorException
import android.content.ContentResolver
import android.net.Uri

import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.BankSlipRequest
import com.syrilin.idak.model.Payment
import com.syrilin.idak.model.PaymentRequest
import com.syrilin.idak.network.RetrofitService
import com.syrilin.idak.ui.monetization.checkout.CheckOutOptions
import com.syrilin.idak.ui.monetization.checkout.RateCard

import java.util.Date

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.apache.commons.io.IOUtils
import org.json.JSONArray
import org.json.JSONObject

class PaymentRepoImpl(
    private val database: AppDatabase,
    private val retrofitService: RetrofitService
) : PaymentRepo {

    override suspend fun initPayment(
        listingId: String?,
        firebaseId: String?,
        rateCardIds: List<RateCard>,
        couponCode: String?,
        amount: Double,
        paymentType: String?
    ): ResultWrapper<Exception, PaymentRequest> {
        try {
            // org.json's put removes the key when its value is null, so a null listingId,
            // firebaseId or paymentType is left out of the body rather than sent as JSON null.
            val jsonObject = JSONObject()
            jsonObject.put("listingId", listingId)
            jsonObject.put("firebaseId", firebaseId)
            // put with a Double throws JSONException for a NaN or infinite amount, and the catch
            // below turns that into an Error.
            jsonObject.put("amount", amount)
            jsonObject.put("paymentType", paymentType)

            if (couponCode != null) {
                jsonObject.put("couponCode", couponCode)
            }

            // Only each RateCard's _id is sent, in list order, so two cards with ids a and b give
            // ["a","b"]. An empty list still sends "rateCardIds": [].
            val rateCardIdArray = JSONArray()
            rateCardIds.forEach {
                rateCardIdArray.put(it._id)
            }
            jsonObject.put("rateCardIds", rateCardIdArray)

            val requestBody: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
                )

            val response = retrofitService.initPayment(requestBody)
            if (response.isSuccessful) {
                // The value is whatever body() returns, and Retrofit types that as nullable.
                return ResultWrapper.Value(response.body())
            } else {
                // Reading the error body happens outside the wrapping, so a missing body falls to the outer catch
                val errorMessage = response.errorBody()!!.string()
                // This failure is a plain Exception, while the other methods use
                // NetworkErrorException, so callers that test the type see a difference.
                return ResultWrapper.Error(Exception(errorMessage))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Only the message reaches the caller. The exception's type and cause are dropped once
            // the stack trace is printed.
            return ResultWrapper.Error(Exception(e.message))
        }
    }

    override suspend fun completePayment(
        paymentRequestId: String?,
        sign: String?,
        paymentNo: Number?,
        paymentReferenceId: String?,
        message: String?,
        listingId: String?,
        rateCardIds: List<RateCard>,
        couponCode: String?,
        selectedPaymentType: String?
    ): ResultWrapper<Exception, Payment> {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("paymentRequestId", paymentRequestId)
            jsonObject.put("sign", sign)
            // paymentNo goes in as a Number, so the JSON keeps it numeric rather than as a string.
            jsonObject.put("paymentNo", paymentNo)
            jsonObject.put("paymentReferenceId", paymentReferenceId)
            jsonObject.put("message", message)
            jsonObject.put("listingId", listingId)
            jsonObject.put("paymentType", selectedPaymentType)

            // couponCode is added only when it is given, the same way initPayment builds its body.
            if (couponCode != null) {
                jsonObject.put("couponCode", couponCode)
            }

            val rateCardIdArray = JSONArray()
            rateCardIds.forEach {
                rateCardIdArray.put(it._id)
            }
            jsonObject.put("rateCardIds", rateCardIdArray)

            val requestBody: RequestBody =
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString()
                )

            val response = retrofitService.completePayment(requestBody)
            if (response.isSuccessful) {
                return ResultWrapper.Value(response.body())
            } else {
                // Here the error body is read with a safe call, so a missing body gives an
                // exception with a null message instead of falling to the catch.
                return ResultWrapper.Error(NetworkErrorException(response.errorBody()?.string()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ResultWrapper.Error(NetworkErrorException(e.message))
        }
    }

    override suspend fun uploadBankSlip(
        fileUri: Uri,
        listingId: String?,
        paymentRequestId: String?
    ): ResultWrapper<Exception, BankSlipRequest> {
        try {
            val cr: ContentResolver = IdakApplzication.applicationContext().contentResolver
            // If the Uri cannot be opened, or the stream comes back null, the failure ends in the
            // catch and is returned as an Error.
            val inputStream = cr.openInputStream(fileUri)
            // The whole file is read into memory before the request is built.
            val bytes = IOUtils.toByteArray(inputStream)

            val fileToUpload =
                MultipartBody.Part.createFormData(
                    "file",
                    Date().time.toString(),
                    RequestBody.create(MediaType.parse("image/*"), bytes)
                )

            // listingId and paymentRequestId are sent as text parts beside the file, in the order
            // the service call takes them.
            val listingIdPart =
                RequestBody.create(MediaType.parse("multipart/form-data"), listingId)
            val paymentRequestIdPart =
                RequestBody.create(MediaType.parse("multipart/form-data"), paymentRequestId)

            val response = retrofitService.uploadBankSlip(
                listingIdPart,
                paymentRequestIdPart,
                fileToUpload
            )
            if (response.isSuccessful) {
                return ResultWrapper.Value(response.body())
            } else {
                return ResultWrapper.Error(NetworkErrorException(response.errorBody()?.string()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ResultWrapper.Error(NetworkErrorException(e.message))
        }
    }

    override suspend fun getCheckOutOptions(
        listingId: String?,
        firebaseId: String?
    ): ResultWrapper<Exception, CheckOutOptions> {
        try {
            // The ids go to the service as they are given, nulls included, and this call sends no
            // request body.
            val response = retrofitService.getCheckOutOptions(listingId, firebaseId)
            if (response.isSuccessful) {
                return ResultWrapper.Value(response.body())
            } else {
                return ResultWrapper.Error(NetworkErrorException(response.errorBody()?.string()))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ResultWrapper.Error(NetworkErrorException(e.message))
        }
    }
}

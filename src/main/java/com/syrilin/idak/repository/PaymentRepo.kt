/*
 * Declares the suspend payment operations for a listing, each returning a ResultWrapper that
 * carries an Exception on failure. initPayment yields a PaymentRequest, while completePayment and
 * uploadBankSlip take a paymentRequestId alongside the listing id.
 */
package com.syrilin.idak.repository

import android.net.Uri
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.BankSlipRequest
import com.syrilin.idak.model.Payment
import com.syrilin.idak.model.PaymentRequest
import com.syrilin.idak.ui.monetization.checkout.CheckOutOptions
import com.syrilin.idak.ui.monetization.checkout.RateCard

interface PaymentRepo {
    suspend fun initPayment(
        listingId: String?,
        firebaseId: String?,
        rateCardIds: List<RateCard>,
        couponCode: String?,
        amount: Double,
        paymentType: String?
    ): ResultWrapper<Exception, PaymentRequest>

    /**
     * Takes the same rate cards and coupon code as initPayment, plus gateway result fields such as
     * sign and paymentReferenceId.
     */
    suspend fun completePayment(
        paymentRequestId: String?,
        sign: String?,
        paymentNo: Number?,
        paymentReferenceId: String?,
        message: String?,
        listingId: String?,
        rateCardIds: List<RateCard>,
        couponCode: String?,
        selectedPaymentType: String?
    ): ResultWrapper<Exception, Payment>

    suspend fun getCheckOutOptions(
        listingId: String?,
        firebaseId: String?
    ): ResultWrapper<Exception, CheckOutOptions>

    /**
     * The bank slip is passed as an Android Uri, not as file bytes.
     */
    suspend fun uploadBankSlip(
        file: Uri,
        listingId: String?,
        paymentRequestId: String?
    ): ResultWrapper<Exception, BankSlipRequest>

}

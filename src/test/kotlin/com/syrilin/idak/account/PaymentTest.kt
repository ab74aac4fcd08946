/*
 * Drives payment of an unbought listing's fee from the cart's order summary to the backend's
 * recorded status. orderAndPick proceeds from the summary, waits for the payment-type sheet,
 * presses a way to pay and returns the intent started for a result. payByCard runs the PayHere
 * screen and hands its result back to the cart. PHMainActivity.testAnswer decides the gateway's
 * answer and is cleared after every test. Each outcome is checked through statusOnServer:
 * Approved, PendingPayment or PendingPaymentConfirmation.
 */
package com.syrilin.idak.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.syrilin.idak.R
import com.syrilin.idak.account.AccountSupport.cartFor
import com.syrilin.idak.account.AccountSupport.enterCoupon
import com.syrilin.idak.account.AccountSupport.get
import com.syrilin.idak.account.AccountSupport.listingOf
import com.syrilin.idak.account.AccountSupport.open
import com.syrilin.idak.account.AccountSupport.proceed
import com.syrilin.idak.account.AccountSupport.summaryOfListingFee
import com.syrilin.idak.waitUntil
import com.syrilin.idak.ui.monetization.checkout.BankPaymentActivity
import com.syrilin.idak.ui.monetization.checkout.CheckOutCartActivity
import com.syrilin.idak.ui.myListings.ListingStatusActivity
import lk.payhere.androidsdk.PHMainActivity
import lk.payhere.androidsdk.PHResponse
import lk.payhere.androidsdk.model.StatusResponse
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.syrilin.idak.signIn
import com.syrilin.idak.picture

/** Paying for a listing: no gateway when the server says so, by card through PayHere, or by bank slip. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    private lateinit var uid: String
    /**
     * A fresh unbought listing of the signed-in user, created before each test.
     */
    private lateinit var listingId: String

    @Before
    fun setUp() {
        AccountSupport.freshBackend()
        uid = signIn()
        listingId = listingOf(uid, bought = false)
    }

    @After
    fun unpaidAgain() {
        PHMainActivity.testAnswer = null
    }

    /**
     * Reads the listing's status field from the backend's status endpoint.
     */
    private fun statusOnServer() = JSONObject(get("listings/status?listingId=$listingId")).getJSONObject("listing").getString("status")

    /** Orders the listing fee and picks a way to pay ([way]: a button of the payment-type sheet). */
    private fun orderAndPick(cart: CheckOutCartActivity, way: Int): Intent {
        proceed(summaryOfListingFee(cart))
        // The sheet is added before its view exists, so the test waits until the view is there.
        waitUntil("the payment-type sheet") { cart.supportFragmentManager.findFragmentByTag("paymentType")?.view != null }
        cart.supportFragmentManager.findFragmentByTag("paymentType")!!.requireView().findViewById<View>(way).performClick()
        // The chosen button starts its screen for a result; that intent is needed to send the
        // result back later.
        return shadowOf(cart).nextStartedActivityForResult.intent
    }

    /** Pays by card in the PayHere screen that [cart] opened, and hands its answer back. */
    private fun payByCard(cart: CheckOutCartActivity) {
        val request = orderAndPick(cart, R.id.btnOnlinePayment)
        val gateway = open(PHMainActivity::class.java, request)
        shadowOf(Looper.getMainLooper()).idle()
        // Picking Visa makes the gateway finish at once with whatever answer testAnswer gives.
        gateway.findViewById<View>(lk.payhere.androidsdk.R.id.img_main_credit_visa).performClick()
        assertTrue(gateway.isFinishing)
        // Passes the gateway's result code and intent back to the cart as its activity result.
        shadowOf(cart).receiveResult(request, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
    }

    @Test
    fun freeOrderIsCompletedWithoutTheGatewayThenShowsTheStatus() {
        // Opened with afterPosting = true; a completed payment then leads on to the listing's
        // status screen.
        val cart = cartFor(listingId, afterPosting = true)
        val sheet = summaryOfListingFee(cart)
        enterCoupon(sheet, "FREELIST")
        // FREELIST takes off the whole Rs. 500.00 fee, so nothing is left to charge.
        waitUntil("the discount") { sheet.findViewById<android.widget.TextView>(R.id.txtDiscount).text == "(Rs. 500.00)" }
        proceed(sheet)
        waitUntil("the payment to complete") { cart.isFinishing }
        val next = shadowOf(cart).nextStartedActivity
        assertEquals(ListingStatusActivity::class.java.name, next.component!!.className)
        assertEquals(listingId, next.getStringExtra("data"))
        assertEquals("Approved", statusOnServer())
    }

    @Test
    fun unpaidCardAnswerLeavesTheListingUnpaid() {
        val cart = cartFor(listingId)
        payByCard(cart)
        // With testAnswer still null, the gateway's answer does not pay: the cart stays open and
        // the listing stays PendingPayment.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(cart.isFinishing)
        assertEquals("PendingPayment", statusOnServer())
    }

    @Test
    fun cardPaymentCompletesWhenTheGatewayPays() {
        // A success answer from the gateway makes the cart finish and the listing Approved.
        PHMainActivity.testAnswer = PHResponse(PHResponse.STATUS_SUCCESS, "Paid", StatusResponse(320001, "sig", "Payment success"))
        val cart = cartFor(listingId)
        payByCard(cart)
        waitUntil("the payment to complete") { cart.isFinishing }
        assertEquals("Approved", statusOnServer())
    }

    @Test
    fun bankSlipFromTheGalleryIsUploadedForConfirmation() {
        val cart = cartFor(listingId)
        val toBank = orderAndPick(cart, R.id.btnBankPayment)
        val bank = open(BankPaymentActivity::class.java, toBank)
        bank.findViewById<View>(R.id.btnUploadSlip).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val pick = shadowOf(bank).nextStartedActivityForResult.intent
        // Answers the picker with a picture Uri, as a gallery pick would.
        shadowOf(bank).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picture("slip.png")))
        waitUntil("the slip to be uploaded") { bank.isFinishing }
        // A finished bank screen returns RESULT_OK, and the listing waits for payment
        // confirmation.
        assertEquals(Activity.RESULT_OK, shadowOf(bank).resultCode)
        assertEquals("PendingPaymentConfirmation", statusOnServer())
        // Handing the bank screen's result back to the cart makes the cart finish as well.
        shadowOf(cart).receiveResult(toBank, Activity.RESULT_OK, shadowOf(bank).resultIntent)
        assertTrue(cart.isFinishing)
    }

    @Test
    fun slipThatCannotBeReadIsReportedAndTheScreenStays() {
        val bank = open(BankPaymentActivity::class.java, orderAndPick(cartFor(listingId), R.id.btnBankPayment))
        bank.findViewById<View>(R.id.btnUploadSlip).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val pick = shadowOf(bank).nextStartedActivityForResult.intent
        // Nothing is written to gone.png, so the picked Uri points at a file that cannot be read.
        val gone = Uri.fromFile(File(bank.cacheDir, "gone.png"))
        shadowOf(bank).receiveResult(pick, Activity.RESULT_OK, Intent().setData(gone))
        // The error toast names the file that could not be read.
        waitUntil("the error") { ShadowToast.getTextOfLatestToast()?.contains("gone.png") == true }
        assertTrue(bank.findViewById<View>(R.id.btnUploadSlipContent).isShown)
        assertFalse(bank.isFinishing)
        // The slip controls stay shown, the screen stays open and the listing is still unpaid.
        assertEquals("PendingPayment", statusOnServer())
    }
}

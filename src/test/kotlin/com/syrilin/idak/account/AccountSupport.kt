package com.syrilin.idak.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syrilin.idak.R
import com.syrilin.idak.backend
import com.syrilin.idak.waitUntil
import com.syrilin.idak.ui.monetization.checkout.CheckOutBottomBarFragment
import com.syrilin.idak.ui.monetization.checkout.CheckOutCartActivity
import com.syrilin.idak.ui.myListings.ListingStatusActivity
import com.google.firebase.auth.FirebaseAuth
import com.squareup.picasso.PicassoProvider
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/** Shared steps of the sign-in, my-listings and checkout tests. */
object AccountSupport {
    /**
     * Starts the backend replacement with its seed and signs everyone out. Android installs the manifest's
     * content providers at start, Robolectric only on first use: Picasso's is installed here. Spinners tell
     * of a selection as Android does, once it has changed.
     */
    fun freshBackend() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.syrilin.idak.com.squareup.picasso")
        StubServer.startOnce()
        StubServer.reset()
        FirebaseAuth.getInstance().signOut()
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** The shown text view under [root] that reads [text]. */
    fun textView(root: View, text: String): TextView {
        fun walk(v: View): List<TextView> = when {
            !v.isShown -> emptyList()
            v is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            v is TextView && v.text.toString() == text -> listOf(v)
            else -> emptyList()
        }
        return walk(root).firstOrNull() ?: throw AssertionError("No \"$text\" shown")
    }

    /** Ticks the check box in the row of [root] that shows [label]. */
    fun tick(root: View, label: String, box: Int) =
        generateSequence(textView(root, label) as View) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(box) }.performClick()

    /**
     * Opens the checkout of [listingId] as its status screen does, or as posting a listing does when
     * [afterPosting]; waits for its options.
     */
    fun cartFor(listingId: String, afterPosting: Boolean = false): CheckOutCartActivity {
        val status = open(ListingStatusActivity::class.java, Intent().putExtra("data", listingId))
        waitUntil("the listing's status") { status.findViewById<TextView>(R.id.txtAdminStatus).text.isNotEmpty() }
        status.findViewById<View>(R.id.btnAddBoost).performClick()
        val cart = open(CheckOutCartActivity::class.java, shadowOf(status).nextStartedActivity.apply { if (afterPosting) removeExtra("title1") })
        waitUntil("the checkout options") { cart.findViewById<TextView>(R.id.txtMainActionType).text.isNotEmpty() }
        return cart
    }

    /** The order summary sheet that the cart's checkout button opens, or null. */
    fun summary(cart: CheckOutCartActivity) =
        cart.supportFragmentManager.findFragmentByTag("CHECKOUT_BOTTOM_BAR") as CheckOutBottomBarFragment?

    /** Ticks the cart's 30-day listing fee (Rs. 500) and opens the order summary. */
    fun summaryOfListingFee(cart: CheckOutCartActivity): View {
        tick(cart.window.decorView, "1 months subscription", R.id.checkBoxOption)
        cart.findViewById<View>(R.id.btnCheckout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return summary(cart)!!.requireView()
    }

    /** Accepts the terms and proceeds from the order summary [sheet]. */
    fun proceed(sheet: View) {
        sheet.findViewById<View>(R.id.chkBoxTermsCondition).performClick()
        sheet.findViewById<View>(R.id.btnProceedCheckout).performClick()
    }

    /** Enters [code] in the summary's coupon dialog. */
    fun enterCoupon(sheet: View, code: String) {
        sheet.findViewById<View>(R.id.txtEnterBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun input(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { input(g.getChildAt(it)) } }
        input(dialog.window!!.decorView)!!.setText(code)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    fun get(path: String): String = backend(path)

    fun post(path: String, body: JSONObject): JSONObject = JSONObject(backend(path, body.toString()))

    /**
     * Puts a listing of [uid] on the backend (PendingPayment, in [categories]); when [bought], its listing
     * fee is paid with the free-listing coupon, which needs no payment. Gives its id.
     */
    fun listingOf(uid: String, bought: Boolean, vararg categories: String = arrayOf("sc_apartment")): String {
        val id = post("listings", JSONObject().put("userId", uid).put("title", "My flat ${UUID.randomUUID()}")
            .put("categories", JSONArray(categories.toList()))).getString("_id")
        if (bought) {
            val pay = post("payment/init", JSONObject().put("listingId", id).put("firebaseId", uid).put("amount", 0)
                .put("couponCode", "FREELIST").put("rateCardIds", JSONArray(listOf("rc_buy_30"))))
            post("payment/complete", JSONObject().put("paymentRequestId", pay.getString("_id")).put("listingId", id))
        }
        return id
    }

    /** The title of listing [id] on the backend. */
    fun titleOf(id: String): String = JSONObject(get("listings/status?listingId=$id")).getJSONObject("listing").getString("title")

    /** A 3-day top-up of listing [id] in [category], bought and paid on the backend. */
    fun topUpOf(uid: String, id: String, category: String) {
        val pay = post("payment/init", JSONObject().put("listingId", id).put("firebaseId", uid).put("amount", 150)
            .put("rateCardIds", JSONArray(listOf("rc_topup_3:$category"))))
        post("payment/complete", JSONObject().put("paymentRequestId", pay.getString("_id")).put("paymentNo", 1))
    }
}

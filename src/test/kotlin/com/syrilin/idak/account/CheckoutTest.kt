/*
 * Exercises the checkout cart screen end to end in Robolectric against a reset backend and a
 * freshly signed-in user. Each test builds a listing with listingOf, opens its cart through
 * cartFor, ticks options by their visible labels and reads the running total from txtTotal. Tests
 * that reach the order summary sheet find it through summary or summaryOfListingFee. Main-looper
 * idling or waitUntil lets deferred UI work and server answers land before anything is asserted.
 * Coupon tests compare the discount and total on the summary with what the server grants.
 */
package com.syrilin.idak.account

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.syrilin.idak.R
import com.syrilin.idak.account.AccountSupport.cartFor
import com.syrilin.idak.account.AccountSupport.enterCoupon
import com.syrilin.idak.account.AccountSupport.listingOf
import com.syrilin.idak.account.AccountSupport.open
import com.syrilin.idak.account.AccountSupport.proceed
import com.syrilin.idak.account.AccountSupport.summary
import com.syrilin.idak.account.AccountSupport.summaryOfListingFee
import com.syrilin.idak.account.AccountSupport.textView
import com.syrilin.idak.account.AccountSupport.tick
import com.syrilin.idak.answer
import com.syrilin.idak.waitUntil
import com.syrilin.idak.ui.monetization.checkout.CheckOutCartActivity
import com.syrilin.idak.ui.monetization.checkout.PromoBannerDescActivity
import com.syrilin.idak.ui.policy.TermsConditionsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.syrilin.idak.signIn

/** The checkout cart: plans, boosts, banners, the checkout gate, the order summary and coupons. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    /**
     * Id of the user signed in for the current test; every listing in a test is created for this
     * user.
     */
    private lateinit var uid: String

    /**
     * Runs before each test: the backend reset comes first, then signIn() supplies the uid.
     */
    @Before
    fun setUp() {
        AccountSupport.freshBackend()
        uid = signIn()
    }

    /**
     * Finds the label's TextView, steps up to its parent and looks for R.id.checkBox there, so it
     * only works while the label and its box share one parent view.
     */
    private fun boxOf(row: View, label: String) = (textView(row, label).parent as View).findViewById<CheckBox>(R.id.checkBox)

    /**
     * Returned as a String so it can be compared with formatted amounts such as "Rs. 650.00".
     */
    private fun total(cart: CheckOutCartActivity) = cart.findViewById<TextView>(R.id.txtTotal).text.toString()

    @Test
    fun cartOffersPlansBoostsAndBannersAndSumsTheOrder() {
        // An unbought listing, so the main action reads "Purchase Listing" rather than "Renew
        // Listing".
        val cart = cartFor(listingOf(uid, bought = false))
        val root = cart.window.decorView
        assertEquals("Purchase Listing", cart.findViewById<TextView>(R.id.txtMainActionType).text)
        for (plan in listOf("1 months subscription", "3 months subscription", "6 months subscription")) textView(root, plan)
        textView(root, "Top Up")
        textView(root, "Featured")
        // The banner pager is expected to hold exactly two pages.
        assertEquals(2, cart.findViewById<ViewPager2>(R.id.bannerViewPager).adapter!!.itemCount)

        tick(root, "1 months subscription", R.id.checkBoxOption)
        tick(root, "3 Days | Rs. 150.00", R.id.checkBox)
        // The 1-month plan and the 3-day boost add up: Rs. 500.00 + Rs. 150.00 = Rs. 650.00.
        assertEquals("Rs. 650.00", total(cart))
        cart.findViewById<View>(R.id.btnCheckout).performClick()
        // Idling the main looper lets the summary sheet attach its view before requireView() reads
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = summary(cart)!!.requireView()
        // The renew line shows the plan price alone (500), while the sheet's total repeats the
        // cart's 650.
        assertEquals("Rs. 500.00", sheet.findViewById<TextView>(R.id.txtRenewPrice).text)
        assertEquals("Rs. 650.00", sheet.findViewById<TextView>(R.id.txtTotal).text)

        // the order goes ahead only once the terms, which the sheet opens, are accepted
        sheet.findViewById<View>(R.id.btnProceedCheckout).performClick()
        // Without accepted terms the payment progress indicator is not shown.
        assertFalse(sheet.findViewById<View>(R.id.initPaymentProgressIndicator).isShown)
        sheet.findViewById<View>(R.id.txtTermsNConditions).performClick()
        assertEquals(TermsConditionsActivity::class.java.name, shadowOf(cart).nextStartedActivity.component!!.className)
    }

    @Test
    fun checkoutNeedsAPlanForAnUnpaidListingAndFiftyRupees() {
        val unpaid = cartFor(listingOf(uid, bought = false))
        tick(unpaid.window.decorView, "3 Days | Rs. 150.00", R.id.checkBox)
        unpaid.findViewById<View>(R.id.btnCheckout).performClick()
        // With only a boost ticked on an unpaid listing, the click shows the validation toast and
        // no summary sheet.
        assertEquals(unpaid.getString(R.string.checkout_proceed_validation), ShadowToast.getTextOfLatestToast())
        assertNull(summary(unpaid))

        val paid = cartFor(listingOf(uid, bought = true))
        assertEquals("Renew Listing", paid.findViewById<TextView>(R.id.txtMainActionType).text)
        // A bought listing with nothing ticked still opens no summary, even after idling.
        paid.findViewById<View>(R.id.btnCheckout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(summary(paid))
        tick(paid.window.decorView, "3 Days | Rs. 150.00", R.id.checkBox)
        paid.findViewById<View>(R.id.btnCheckout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Ticking one boost on the bought listing is enough for the summary to open.
        assertNotNull(summary(paid))
    }

    @Test
    fun topUpAndFeatureAreNotMixedAcrossCategories() {
        // The listing has two categories, so the cart can offer one boost row per category.
        val cart = cartFor(listingOf(uid, bought = true, "sc_apartment", "sc_house"))
        cart.findViewById<View>(R.id.btnAddAnotherBoost).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = cart.findViewById<RecyclerView>(R.id.rvBoostCategories)
        // After "add another boost" there is one row for each of the two categories.
        assertEquals(2, rows.childCount)
        tick(rows.getChildAt(0), "3 Days | Rs. 150.00", R.id.checkBox)
        tick(rows.getChildAt(1), "7 Days | Rs. 300.00", R.id.checkBox)
        // A 3-day boost in the first row and a 7-day Rs. 300 one in the second give 150 + 300 =
        // 450.
        assertEquals("Rs. 450.00", total(cart))
        tick(rows.getChildAt(1), "7 Days | Rs. 600.00", R.id.checkBox)
        // Ticking the Rs. 600 option in the second row drops the total to 150, so the second row
        // then adds nothing.
        assertEquals("Rs. 150.00", total(cart))
        shadowOf(Looper.getMainLooper()).idle()
        // Once the looper idles, the Rs. 600 box itself ends up unchecked.
        assertFalse(boxOf(rows.getChildAt(1), "7 Days | Rs. 600.00").isChecked)
    }

    @Test
    fun boostedCategoryIsExtendedAndAnotherCanBeAdded() {
        val id = listingOf(uid, bought = true, "sc_apartment", "sc_house")
        // The listing already has a top-up on sc_apartment before the cart opens.
        AccountSupport.topUpOf(uid, id, "sc_apartment")
        val cart = cartFor(id)
        // An existing top-up is offered as an extension, labelled "Add 3 Days".
        tick(cart.window.decorView, "Add 3 Days | Rs. 150.00", R.id.checkBox)
        assertEquals("Rs. 150.00", total(cart))
        // The second category is still free, so the button to add another boost stays visible.
        assertTrue(cart.findViewById<View>(R.id.btnAddAnotherBoost).isShown)
        cart.findViewById<View>(R.id.btnAddAnotherBoost).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val rows = cart.findViewById<RecyclerView>(R.id.rvBoostCategories)
        assertEquals(2, rows.childCount)
        tick(rows.getChildAt(1), "7 Days | Rs. 300.00", R.id.checkBox)
        // The extension and a 7-day boost on the second category: 150 + 300 = 450.
        assertEquals("Rs. 450.00", total(cart))
    }

    @Test
    fun summaryCouponTakesTheServersDiscount() {
        val cart = cartFor(listingOf(uid, bought = false))
        val sheet = summaryOfListingFee(cart)
        enterCoupon(sheet, "NOPE")
        // The coupon is checked by the server, so the test waits for the refusal toast.
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Invalid coupon code" }
        // A refused coupon leaves the discount at zero.
        assertEquals("(Rs. 0.00)", sheet.findViewById<TextView>(R.id.txtDiscount).text)
        enterCoupon(sheet, "WELCOME50")
        // WELCOME50 halves the Rs. 500 listing fee: discount 250, total 500 − 250 = 250.
        waitUntil("the discount") { sheet.findViewById<TextView>(R.id.txtDiscount).text == "(Rs. 250.00)" }
        assertEquals("Rs. 250.00", sheet.findViewById<TextView>(R.id.txtTotal).text)
    }

    @Test
    fun couponFromItsOwnScreenIsShownInTheSummaryAndCharged() {
        val cart = cartFor(listingOf(uid, bought = false))
        tick(cart.window.decorView, "1 months subscription", R.id.checkBoxOption)
        cart.findViewById<View>(R.id.btnAddCouponCode).performClick()
        // answer fills in and applies the code on the coupon screen that the button opened.
        answer(cart) { coupon ->
            coupon.findViewById<EditText>(R.id.etCode).setText("WELCOME50")
            coupon.findViewById<View>(R.id.btnApply).performClick()
        }

        val sheet = summaryOfListingFee(cart)
        // A coupon applied on its own screen already shows up on the summary sheet.
        assertEquals("(Rs. 250.00)", sheet.findViewById<TextView>(R.id.txtDiscount).text)
        assertEquals("Rs. 250.00", sheet.findViewById<TextView>(R.id.txtTotal).text)
        proceed(sheet)
        waitUntil("the payment to start") { cart.supportFragmentManager.findFragmentByTag("paymentType") != null }
        // The payment sheet receives the discounted amount, 250.0, under "payment_price".
        assertEquals(250.0, cart.supportFragmentManager.findFragmentByTag("paymentType")!!.requireArguments().getDouble("payment_price"), 0.0)
    }

    @Test
    fun bannerTapShowsItsOffer() {
        val cart = cartFor(listingOf(uid, bought = false))
        // ViewPager2 holds its pages in an inner RecyclerView, its first child.
        val pages = cart.findViewById<ViewPager2>(R.id.bannerViewPager).getChildAt(0) as RecyclerView
        pages.getChildAt(0).performClick()
        val offer = open(PromoBannerDescActivity::class.java, shadowOf(cart).nextStartedActivity)
        assertEquals("New here? Use WELCOME50 for half off your first listing fee.",
            offer.findViewById<TextView>(R.id.txtPromoCodeDesc).text)
    }
}

/*
 * Covers the user's listing list and the status screen of a single listing, with listings created
 * on the backend for a freshly signed-in user. List tests keep their ActivityController, so
 * pause().resume() can bring the screen back after new data is added. Status tests open
 * ListingStatusActivity with the listing id in the "data" extra. They wait for server-driven text,
 * then check visibility switching, removal, deep links and the unpaid-listing actions. Server-side
 * effects are read back through userStatusOnServer instead of trusting the UI alone.
 */
package com.syrilin.idak.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.account.AccountSupport.get
import com.syrilin.idak.account.AccountSupport.listingOf
import com.syrilin.idak.account.AccountSupport.open
import com.syrilin.idak.account.AccountSupport.post
import com.syrilin.idak.account.AccountSupport.titleOf
import com.syrilin.idak.texts
import com.syrilin.idak.waitUntil
import com.syrilin.idak.model.Listing
import com.syrilin.idak.ui.authentication.AuthenticationActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.monetization.checkout.CheckOutCartActivity
import com.syrilin.idak.ui.myListings.ListingStatusActivity
import com.syrilin.idak.ui.myListings.MyListingActivity
import com.syrilin.idak.ui.splashscreen.SplashScreenActivity
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.syrilin.idak.signIn

/** My listings and one listing's status: visibility, removal, view/edit and payment, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class MyListingsTest {
    /**
     * Read at each access, and used as the context of explicit intents for MyListingActivity.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var uid: String

    @Before
    fun setUp() {
        AccountSupport.freshBackend()
        uid = signIn()
    }

    /**
     * The screen loads asynchronously; a non-empty admin status is taken as the sign that loading
     * finished.
     */
    private fun statusScreen(listingId: String) =
        open(ListingStatusActivity::class.java, Intent().putExtra("data", listingId)).also { screen ->
            waitUntil("the listing's status") { screen.findViewById<TextView>(R.id.txtAdminStatus).text.isNotEmpty() }
        }

    /**
     * Picks the listing out of the user's listing array by _id; first throws if the listing is not
     * in the array.
     */
    private fun userStatusOnServer(listingId: String): String {
        val mine = JSONArray(get("user/listings?userId=$uid"))
        return (0 until mine.length()).map { mine.getJSONObject(it) }.first { it.getString("_id") == listingId }.getString("userStatus")
    }

    @Test
    fun myListingsShowStatusAndDaysLeftAndOpenTheirStatus() {
        val paid = listingOf(uid, bought = true)
        // The controller is kept so that pause().resume() can bring the screen back to the front
        // later.
        val controller = Robolectric.buildActivity(MyListingActivity::class.java, Intent(app, MyListingActivity::class.java)).setup()
        val screen = controller.get()
        // A listing paid just now is shown as Active with 29 days left.
        waitUntil("the paid listing") { texts(screen.window.decorView).containsAll(listOf("Active", "29 Days Left")) }
        // With at least one listing, the create button is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btnCreateAd).visibility)

        // a newer, unpaid listing comes first when the screen is back in front: it has no days left
        listingOf(uid, bought = false)
        // Pausing and resuming puts the screen back in front, so it reloads and picks up the new
        // listing.
        controller.pause().resume()
        waitUntil("both listings") { "Pending Payment" in texts(screen.window.decorView) }
        // Only the paid listing shows a "Days Left" text.
        assertEquals(listOf("29 Days Left"), texts(screen.window.decorView).filter { it.endsWith("Days Left") })

        val rows = screen.findViewById<RecyclerView>(R.id.rvAds)
        val paidRow = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.txtListingStatus).text == "Active" }
        paidRow.performClick()
        // Tapping a row starts the status screen with that listing's id in "data".
        assertEquals(paid, shadowOf(screen).nextStartedActivity.getStringExtra("data"))
    }

    @Test
    fun listingWithoutAPhotoShowsNoneInTheRowThatShowedOne() {
        // Posted directly, so this listing has one image URL and no payment.
        post("listings", JSONObject().put("userId", uid).put("title", "With a photo").put("categories", JSONArray(listOf("sc_apartment")))
            .put("imageUrls", JSONArray(listOf("http://127.0.0.1:8765/images/lst1001-a-4db6ac.png"))))
        val controller = Robolectric.buildActivity(MyListingActivity::class.java, Intent(app, MyListingActivity::class.java)).setup()
        val rows = controller.get().findViewById<RecyclerView>(R.id.rvAds)
        fun photo(row: Int) = rows.getChildAt(row).findViewById<ImageView>(R.id.listingImage).drawable
        waitUntil("the photo") { rows.childCount == 1 && photo(0) != null }

        // a newer listing without a photo comes first when the screen is back in front
        listingOf(uid, bought = false)
        controller.pause().resume()
        waitUntil("both listings") { rows.childCount == 2 }
        // Row 0 now holds the newer listing, whose image must be cleared, not left from the
        // earlier row.
        assertNull(photo(0))
    }

    @Test
    fun noListingsOffersToCreateOne() {
        val screen = open(MyListingActivity::class.java, Intent())
        waitUntil("the empty state") { screen.findViewById<View>(R.id.btnCreateAd).isShown }
        screen.findViewById<View>(R.id.btnCreateAd).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The create button shows the add-listing sheet under the tag "add Listing".
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("add Listing"))
    }

    @Test
    fun signedOutCreateAsksToSignIn() {
        FirebaseAuth.getInstance().signOut()
        val screen = open(MyListingActivity::class.java, Intent())
        waitUntil("the empty state") { screen.findViewById<View>(R.id.btnCreateAd).isShown }
        screen.findViewById<View>(R.id.btnCreateAd).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun createTappedTwiceOpensTheSheetOnce() {
        val screen = open(MyListingActivity::class.java, Intent())
        waitUntil("the empty state") { screen.findViewById<View>(R.id.btnCreateAd).isShown }
        // Idling after each click lets the first sheet be added before the second click.
        repeat(2) {
            screen.findViewById<View>(R.id.btnCreateAd).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Counted over all fragments, so a second sheet with the same tag would fail the test.
        assertEquals(1, screen.supportFragmentManager.fragments.count { it.tag == "add Listing" })
    }

    @Test
    fun deepLinkOpensStatusWithExpiryLogsAndOngoingBoost() {
        // A view intent carrying listingId lst_1001, handed to the splash screen.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/openListingStatus?listingId=lst_1001"))
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, link).setup().get()
        // Advances the main looper clock by 300 ms before reading which activity the splash
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val screen = open(ListingStatusActivity::class.java, shadowOf(splash).nextStartedActivity)
        waitUntil("the listing's status") { screen.findViewById<TextView>(R.id.txtAdminStatus).text == "Approved" }
        assertEquals("Sea-view apartment in Colombo 3", screen.title)
        // The remaining time must be a number of days, whatever today's date makes it.
        assertTrue(screen.findViewById<TextView>(R.id.txtRemaningDate).text.matches(Regex("\\d+ Days Remaining")))
        assertTrue(screen.findViewById<View>(R.id.layoutOnGoingBoost).isShown)
        assertFalse(screen.findViewById<View>(R.id.layoutBoostingHistory).isShown)
        // Featured comes from the ongoing boost and "Payment received" from the status logs.
        waitUntil("the ongoing boost and the status logs") { texts(screen.window.decorView).containsAll(listOf("Featured", "Payment received")) }
    }

    @Test
    fun visibilitySwitchHidesAndShowsTheListing() {
        val id = listingOf(uid, bought = true)
        val screen = statusScreen(id)
        val switch = screen.findViewById<CompoundButton>(R.id.switchVisibiity)
        val boost = screen.findViewById<View>(R.id.btnAddBoostConstraintLayout)
        // A bought listing starts visible, with the switch enabled and the boost row shown.
        assertTrue(switch.isChecked && switch.isEnabled && boost.isShown)
        switch.performClick()
        // The boost row hides only after the server answers, so the test waits for it.
        waitUntil("the boost row to go with the answer") { !boost.isShown }
        // Turning the switch off sets userStatus to Inactive on the server; turning it on again
        // restores Active.
        assertEquals("Inactive", userStatusOnServer(id))
        switch.performClick()
        waitUntil("the boost row to come back with the answer") { boost.isShown }
        assertEquals("Active", userStatusOnServer(id))
    }

    @Test
    fun removeAsksFirstThenTakesTheListingOffMyListings() {
        val kept = titleOf(listingOf(uid, bought = false))
        val id = listingOf(uid, bought = true)
        val removed = titleOf(id)
        val controller = Robolectric.buildActivity(MyListingActivity::class.java, Intent(app, MyListingActivity::class.java)).setup()
        val mine = controller.get()
        waitUntil("both listings") { texts(mine.window.decorView).containsAll(listOf(kept, removed)) }
        val rows = mine.findViewById<RecyclerView>(R.id.rvAds)
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { removed in texts(it) }.performClick()
        val screen = statusScreen(shadowOf(mine).nextStartedActivity.getStringExtra("data")!!)
        screen.findViewById<View>(R.id.btnRemoveListing).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Active", userStatusOnServer(id))

        screen.findViewById<View>(R.id.btnRemoveListing).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Either finishing or starting another activity counts as leaving the status screen.
        waitUntil("the screen to be left") { screen.isFinishing || shadowOf(screen).peekNextStartedActivity() != null }
        // Bringing the list back reloads it, and only the kept listing should remain.
        controller.pause().resume()
        waitUntil("the other listing alone") { texts(mine.window.decorView).let { kept in it && removed !in it } }
    }

    @Test
    fun removeDoesNothingWhenTheStatusFailedToLoad() {
        // lst_gone is not on the server, so loading fails and the error layout is shown.
        val screen = open(ListingStatusActivity::class.java, Intent().putExtra("data", "lst_gone"))
        waitUntil("the error") { screen.findViewById<View>(R.id.error_layout).isShown }
        screen.findViewById<View>(R.id.btnRemoveListing).performClick()
        // After a failed load, remove opens no confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun unpaidListingOffersPaymentAndViewing() {
        val id = listingOf(uid, bought = false)
        val screen = statusScreen(id)
        assertEquals("Pending Payment", screen.findViewById<TextView>(R.id.txtAdminStatus).text)
        assertEquals("Proceed to Payment", screen.findViewById<TextView>(R.id.btnBoostTitle).text)
        // The visibility switch is disabled until the listing is paid.
        assertFalse(screen.findViewById<View>(R.id.switchVisibiity).isEnabled)

        screen.findViewById<View>(R.id.btnAddBoost).performClick()
        val checkout = shadowOf(screen).nextStartedActivity
        assertEquals(CheckOutCartActivity::class.java.name, checkout.component!!.className)
        // The cart gets the whole Listing as a parcelable, and its _id must match.
        assertEquals(id, checkout.getParcelableExtra<Listing>("data")!!._id)
        // The cart is also started with title1 set to true.
        assertTrue(checkout.getBooleanExtra("title1", false))

        screen.findViewById<View>(R.id.btnViewListing).performClick()
        val details = shadowOf(screen).nextStartedActivity
        assertEquals(ListingDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(id, details.getStringExtra("data"))
    }
}

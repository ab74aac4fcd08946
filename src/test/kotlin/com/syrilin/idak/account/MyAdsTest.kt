/*
 * Checks the "my ads" screen reached from the landing screen's drawer, with ads created directly
 * on the backend. adOf posts a listing, starts a payment for the listing plan and a 3-day
 * sc_apartment top-up, and completes it. One test checks that a boosted listing appears for its
 * owner, that a second sign-in gives the empty message, and that signing out stops the drawer
 * entry from opening the screen. The other checks that recycled rows drop the photo of an earlier
 * ad.
 */
package com.syrilin.idak.account

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.syrilin.idak.R
import com.syrilin.idak.account.AccountSupport.listingOf
import com.syrilin.idak.account.AccountSupport.open
import com.syrilin.idak.account.AccountSupport.post
import com.syrilin.idak.account.AccountSupport.titleOf
import com.syrilin.idak.landing.startLanding
import com.syrilin.idak.landing.tap
import com.syrilin.idak.texts
import com.syrilin.idak.waitUntil
import com.syrilin.idak.ui.monetization.MyAdsActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.syrilin.idak.signIn

/** My ads: the user's promoted listings, from the landing screen's drawer. */
@RunWith(RobolectricTestRunner::class)
class MyAdsTest {

    @Before
    fun setUp() = AccountSupport.freshBackend()

    /** A listing of [uid] (showing [photo], if given), bought with a 3-day top-up in one payment. */
    private fun adOf(uid: String, photo: String? = null) {
        val id = post("listings", JSONObject().put("userId", uid).put("title", "An ad").put("categories", JSONArray(listOf("sc_apartment")))
            .put("imageUrls", JSONArray(listOfNotNull(photo)))).getString("_id")
        // The amount 650 matches the cart total of a 1-month plan plus a 3-day top-up in
        // CheckoutTest (500 + 150).
        val pay = post("payment/init", JSONObject().put("listingId", id).put("firebaseId", uid).put("amount", 650)
            .put("rateCardIds", JSONArray(listOf("rc_buy_30", "rc_topup_3:sc_apartment"))))
        // Completes the payment that was just started, by its returned _id, with payment number 1.
        post("payment/complete", JSONObject().put("paymentRequestId", pay.getString("_id")).put("paymentNo", 1))
    }

    @Test
    fun drawerListsTheSignedInUsersBoostedListings() {
        val landing = startLanding(signedIn = true)
        // startLanding(signedIn = true) signs a user in, so the current Firebase user owns the
        // listing.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val id = listingOf(uid, bought = true)
        val title = titleOf(id)
        AccountSupport.topUpOf(uid, id, "sc_apartment")

        landing.tap(R.id.btnMenu)
        val ads = open(MyAdsActivity::class.java, landing.tap(R.id.btnMyAds)!!)
        waitUntil("the boosted listing") { title in texts(ads.window.decorView) }
        // With one boosted listing found, the no-data view is hidden.
        assertFalse(ads.findViewById<View>(R.id.noData).isShown)

        // After a new signIn(), the same drawer entry is expected to open an empty list.
        signIn()
        val none = open(MyAdsActivity::class.java, landing.tap(R.id.btnMyAds)!!)
        waitUntil("the empty list") { "You have no ads." in texts(none.window.decorView) }

        FirebaseAuth.getInstance().signOut()
        // Once signed out, tapping the entry starts no activity, so tap returns null.
        assertNull(landing.tap(R.id.btnMyAds))
    }

    @Test
    fun adsWithoutAPhotoShowNoneWhenScrolledTo() {
        val landing = startLanding(signedIn = true)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // the first ad has a photo, the others none
        adOf(uid, "http://127.0.0.1:8765/images/lst1001-a-4db6ac.png")
        // 15 ads in all, and only the first has a photo.
        repeat(14) { adOf(uid) }

        landing.tap(R.id.btnMenu)
        val rows = open(MyAdsActivity::class.java, landing.tap(R.id.btnMyAds)!!).findViewById<RecyclerView>(R.id.rvVehicles)
        // Counts the rows currently laid out whose listing image holds a drawable.
        fun photos() = (0 until rows.childCount).count { rows.getChildAt(it).findViewById<ImageView>(R.id.imgListing).drawable != null }
        waitUntil("the photo") { photos() == 1 }
        // A large scroll reaches the end; the wait confirms the list cannot scroll further down.
        rows.scrollBy(0, 100_000)
        waitUntil("the last ads") { !rows.canScrollVertically(1) }
        // The rows reused for the last ads keep no photo from the first ad.
        assertEquals(0, photos())
    }
}

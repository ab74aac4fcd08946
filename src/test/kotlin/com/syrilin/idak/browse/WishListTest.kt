/*
 * Checks the wish list screen for a signed-in user against the stub server. Items are added
 * through the bound UserRepo behind the open screen's back, and pausing and resuming the activity
 * makes it read the list again. The second test creates a listing with no picture through backend
 * and wish-lists it after the Galle villa. It then binds the villa's row again at position 1 to
 * check that the old image is cleared.
 */
package com.syrilin.idak.browse

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.Constants
import com.syrilin.idak.backend
import com.syrilin.idak.R
import com.syrilin.idak.browse.Browse.started
import com.syrilin.idak.browse.Browse.app
import com.syrilin.idak.browse.Browse.bound
import com.syrilin.idak.browse.Browse.row
import com.syrilin.idak.signIn
import com.syrilin.idak.texts
import com.syrilin.idak.waitUntil
import com.syrilin.idak.repository.UserRepo
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.wishlist.WishListActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** My wish list, read again each time the screen comes back. */
@RunWith(RobolectricTestRunner::class)
class WishListTest {

    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
    }

    @Test
    fun emptyWishListThenTheListingIAddedWhichOpensItsDetails() {
        val uid = signIn()
        val screen = Robolectric.buildActivity(WishListActivity::class.java, Intent(app, WishListActivity::class.java)).setup()
        val activity = screen.get()
        val noData = activity.findViewById<View>(R.id.noData)
        // The first load runs in the background; an empty list is shown by the noData view.
        waitUntil { noData.visibility == View.VISIBLE }

        // Added through the repository, not the screen, so the open screen does not yet show it.
        runBlocking { bound<UserRepo>().addToWishList(uid, Constants.ListingType.PROPERTY, "lst_1004", true) }
        // Pause then resume is what makes the screen read the list again.
        screen.pause().resume()
        val item = row(activity.findViewById<RecyclerView>(R.id.rvWishList), "Beach villa in Galle")
        // The row shows the listing's address as one comma-joined line.
        assertTrue(texts(item).contains("2,Lighthouse Street,Galle"))
        // Once a row is listed, the empty view is hidden again.
        assertEquals(View.GONE, noData.visibility)

        item.performClick()
        val details = started(activity)
        assertEquals(ListingDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("lst_1004", details.getStringExtra("data"))
    }

    @Test
    fun aRecycledRowShowsNoPictureForAListingWithoutOne() {
        val uid = signIn()
        // backend creates the listing from this JSON body, which has no picture, and its response
        // carries the new _id.
        val bare = JSONObject(backend("listings", """{"userId":"$uid","title":"Bare room","categories":["sc_room"]}""")).getString("_id")
        // Villa first, bare room second, so the bare room is at position 1.
        runBlocking { listOf("lst_1004", bare).forEach { bound<UserRepo>().addToWishList(uid, Constants.ListingType.PROPERTY, it, true) } }
        val list = Robolectric.buildActivity(WishListActivity::class.java, Intent(app, WishListActivity::class.java)).setup()
            .get().findViewById<RecyclerView>(R.id.rvWishList)
        val image = row(list, "Beach villa in Galle").findViewById<ImageView>(R.id.listingImage)
        // The villa's picture loads asynchronously; waiting gives the row a picture to clear.
        waitUntil { image.drawable != null }
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(list.findContainingViewHolder(image)!!, 1)
        // The row of a listing without a picture must not keep the previous listing's picture.
        assertNull(image.drawable)
    }
}

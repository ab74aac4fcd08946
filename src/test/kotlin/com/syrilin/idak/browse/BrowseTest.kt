/*
 * Opens ListingActivity with the intent that slider routing builds for sc_house, then checks the
 * rows of the paged list. Next it hides one listing through UserRepo and pulls to refresh. Finally
 * it taps a row to see which details screen starts. reloaded waits for a new data source holding
 * the expected titles, so the first call passes null as the earlier list.
 */
package com.syrilin.idak.browse

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.Constants
import com.syrilin.idak.R
import com.syrilin.idak.browse.Browse.started
import com.syrilin.idak.browse.Browse.bound
import com.syrilin.idak.browse.Browse.browseIntent
import com.syrilin.idak.browse.Browse.refresh
import com.syrilin.idak.browse.Browse.reloaded
import com.syrilin.idak.texts
import com.syrilin.idak.repository.UserRepo
import com.syrilin.idak.ui.listing.ListingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** One sub-category's listings, paged from listings/find, refreshed, each opening its details. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {

    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
    }

    @Test
    fun subCategoryListsItsListingsRefreshesAndOpensDetails() {
        val activity = Robolectric.buildActivity(ListingActivity::class.java, browseIntent("sc_house")).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvListings)
        reloaded(list, null, listOf("Family house with garden, Kandy", "Beach villa in Galle"))
        // The first row is expected to carry the promotional badge, a monthly price and a distance
        // in Km. The second row has no badge.
        val boosted = list.getChildAt(0)
        assertTrue(texts(boosted).contains("LKR 85,000.00 - monthly"))
        assertTrue(texts(boosted).any { it.endsWith("Km") })
        assertEquals(View.VISIBLE, boosted.findViewById<View>(R.id.imgPromotionalBadge).visibility)
        assertTrue(texts(list.getChildAt(1)).contains("LKR 30,000.00 - Upward"))
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.imgPromotionalBadge).visibility)

        // The owner takes one house off line; a pull to refresh asks the server again.
        runBlocking { bound<UserRepo>().changeListingVisibility("demo-owner", Constants.ListingVisibility.INACTIVE, "lst_1002") }
        // refresh returns the list shown before the pull, so reloaded waits for a different data
        // source and does not accept the old one.
        reloaded(list, refresh(activity, list), listOf("Beach villa in Galle"))

        list.getChildAt(0).performClick()
        // started skips permission-request intents, so the details intent is still found if a
        // permission is asked for first.
        val details = started(activity)
        assertEquals(ListingDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("lst_1004", details.getStringExtra("data"))
    }
}

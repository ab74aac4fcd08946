package com.syrilin.idak.browse

import android.view.View
import androidx.paging.PageKeyedDataSource
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.Constants
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R
import com.syrilin.idak.browse.Browse.started
import com.syrilin.idak.browse.Browse.bound
import com.syrilin.idak.browse.Browse.browseIntent
import com.syrilin.idak.browse.Browse.refresh
import com.syrilin.idak.browse.Browse.reloaded
import com.syrilin.idak.browse.Browse.texts
import com.syrilin.idak.browse.Browse.waitUntil
import com.syrilin.idak.model.Listing
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.UserRepo
import com.syrilin.idak.ui.listing.ListingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.listing.data.ListingDataSource
import com.syrilin.idak.ui.search.newDesign.SearchNewDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.MutableLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import java.util.concurrent.LinkedBlockingQueue

/** Job 1: one sub-category's listings, paged from listings/find, refreshed, each opening its details. */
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
        val boosted = list.getChildAt(0)
        assertTrue(texts(boosted).contains("LKR 85,000.00 - monthly"))
        assertTrue(texts(boosted).any { it.endsWith("Km") })
        assertEquals(View.VISIBLE, boosted.findViewById<View>(R.id.imgPromotionalBadge).visibility)
        assertTrue(texts(list.getChildAt(1)).contains("LKR 30,000.00 - Upward"))
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.imgPromotionalBadge).visibility)

        // The owner takes one house off line; a pull to refresh asks the server again.
        runBlocking { bound<UserRepo>().changeListingVisibility("demo-owner", Constants.ListingVisibility.INACTIVE, "lst_1002") }
        reloaded(list, refresh(activity, list), listOf("Beach villa in Galle"))

        list.getChildAt(0).performClick()
        val details = started(activity)
        assertEquals(ListingDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("lst_1004", details.getStringExtra("data"))
    }

    /** Every listing of a main category, read page by page from a fresh source. */
    private fun pages(source: PageKeyedDataSource<Int, Listing>, size: Int): List<String> {
        val results = LinkedBlockingQueue<Pair<List<Listing>, Int?>>()
        source.loadInitial(PageKeyedDataSource.LoadInitialParams(size, false),
            object : PageKeyedDataSource.LoadInitialCallback<Int, Listing>() {
                override fun onResult(data: List<Listing>, position: Int, totalCount: Int, previousPageKey: Int?, nextPageKey: Int?) =
                    onResult(data, previousPageKey, nextPageKey)
                override fun onResult(data: List<Listing>, previousPageKey: Int?, nextPageKey: Int?) {
                    results.add(data to nextPageKey)
                }
            })
        val ids = ArrayList<String>()
        while (true) {
            waitUntil { results.isNotEmpty() }
            val (data, next) = results.poll()!!
            ids += data.map { it._id }
            if (data.isEmpty() || next == null || ids.size > 20) return ids
            source.loadAfter(PageKeyedDataSource.LoadParams(next, size), object : PageKeyedDataSource.LoadCallback<Int, Listing>() {
                override fun onResult(data: List<Listing>, adjacentPageKey: Int?) {
                    results.add(data to adjacentPageKey)
                }
            })
        }
    }

    @Test
    fun pagesFollowEachOtherWithoutRepeatsInBrowseAndSearch() {
        val repo = bound<ListingRepo>()
        val all = runBlocking {
            repo.getListingsWithFilters(hashMapOf("mainCategoryId" to "mc_places", "limit" to "50"))
        }.let { (it as com.syrilin.idak.common.ResultWrapper.Value).value!!.map { l -> l._id } }
        assertEquals(4, all.size)

        IdakApplzication.listingFilterParams.clear()
        IdakApplzication.listingFilterParams["mainCategoryId"] = "mc_places"
        val browse = ListingDataSource(repo, MutableLiveData(), MutableLiveData(), MutableLiveData())
        assertEquals(all, pages(browse, 1))

        val search = SearchNewDataSource(repo, MutableLiveData(), MutableLiveData(), MutableLiveData(),
            hashMapOf("mainCategoryId" to "mc_places"), Dispatchers.IO)
        assertEquals(all, pages(search, 1))
    }
}

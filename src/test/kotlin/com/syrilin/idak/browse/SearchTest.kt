/*
 * Checks SearchNewActivity in three tests. The first covers keyword search as the field changes,
 * then a main category, then the filter drawer it hosts, and opening a result. The second
 * recreates the screen and counts the drawer container's children. The third starts search from
 * the listing screen. Before each action the results are snapshotted with current, and the
 * snapshot is passed to reloaded with the titles expected next.
 */
package com.syrilin.idak.browse

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.browse.Browse.started
import com.syrilin.idak.answer
import com.syrilin.idak.browse.Browse.app
import com.syrilin.idak.browse.Browse.browseIntent
import com.syrilin.idak.browse.Browse.current
import com.syrilin.idak.browse.Browse.reloaded
import com.syrilin.idak.browse.Browse.row
import com.syrilin.idak.landing.readable
import com.syrilin.idak.ui.listing.ListingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.search.newDesign.SearchNewActivity
import com.syrilin.idak.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** Search by keyword and main category, narrowed in the filter drawer (its second host, after the listing screen). */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
    }

    @Test
    fun keywordSearchesAsTypedThenCategoryAndDrawerNarrowTheResults() {
        // The landing screen opens search with no main category selected.
        val activity = Robolectric.buildActivity(SearchNewActivity::class.java, Intent(app, SearchNewActivity::class.java)).setup().get()
        val results = activity.findViewById<RecyclerView>(R.id.rvSearchResults)
        val field = activity.findViewById<EditText>(R.id.etSearchFiled)
        // the field's first edit reaches the source that the first load creates: wait for that load
        waitUntil { current(results)?.isNotEmpty() == true }
        // A var, because each step takes a fresh snapshot just before it changes the search.
        var before = current(results)
        // Setting the text alone starts a search; nothing is submitted.
        field.setText("tent")
        reloaded(results, before, listOf("Camping tent for four"))
        before = current(results)
        field.setText("apartment")
        reloaded(results, before, listOf("Sea-view apartment in Colombo 3"))

        before = current(results)
        // Things lists its three listings and no longer the apartment, so the category replaces
        // the keyword's result.
        row(activity.findViewById(R.id.rvMainCatSearch), "Things").performClick()
        reloaded(results, before, listOf("Camping tent for four", "Cordless drill set", "DSLR camera with two lenses"))
        assertTrue(readable(activity.findViewById(R.id.rvMainCatSearch)))

        // On this screen the drawer fragment sits in filterFragmentView rather than the listing
        // screen's filterFragment.
        val drawer = activity.supportFragmentManager.findFragmentById(R.id.filterFragmentView)!!.requireView()
        drawer.findViewById<View>(R.id.btnCategory).performClick()
        // Tools narrows Things to the drill. As on the listing screen, the choice only counts once
        // Apply is clicked.
        answer(activity) { row(it.findViewById(R.id.rvCategories), "Tools").performClick() }
        before = current(results)
        drawer.findViewById<View>(R.id.btnApplyFilters).performClick()
        reloaded(results, before, listOf("Cordless drill set"))

        // The first row is the drill, the only result left.
        results.getChildAt(0).performClick()
        val details = started(activity)
        assertEquals(ListingDetailsActivity::class.java.name, details.component!!.className)
        // lst_1009 is the drill's id, passed in the data extra.
        assertEquals("lst_1009", details.getStringExtra("data"))
    }

    @Test
    fun turningTheScreenKeepsOneFilterDrawer() {
        val screen = Robolectric.buildActivity(SearchNewActivity::class.java, Intent(app, SearchNewActivity::class.java)).setup()
        // recreate runs the activity through a configuration change. The container must still hold
        // one drawer, not one more per creation.
        screen.recreate()
        assertEquals(1, screen.get().findViewById<ViewGroup>(R.id.filterFragmentView).childCount)
    }

    @Test
    fun searchFromTheListingScreenStartsWithinItsSubCategory() {
        val listing = Robolectric.buildActivity(ListingActivity::class.java, browseIntent("sc_house")).setup().get()
        // Search started from sc_house must open with its first result limited to the two houses.
        listing.findViewById<View>(R.id.btnSearch).performClick()
        val activity = Robolectric.buildActivity(SearchNewActivity::class.java, started(listing)).setup().get()
        reloaded(activity.findViewById(R.id.rvSearchResults), null, listOf("Family house with garden, Kandy", "Beach villa in Galle"))
    }
}

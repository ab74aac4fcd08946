/*
 * Drives the listing screen's filter drawer against the stub server. Each test opens
 * ListingActivity on one sub-category through browse, changes drawer controls, then confirms the
 * result through tap. tap snapshots the list, clicks a drawer button and hands the snapshot to
 * reloaded together with the titles expected next. Because browse reassigns activity, list and
 * drawer look their views up in the current activity each time. They must only be read after
 * browse has run.
 */
package com.syrilin.idak.browse

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.answer
import com.syrilin.idak.browse.Browse.browseIntent
import com.syrilin.idak.browse.Browse.current
import com.syrilin.idak.browse.Browse.refresh
import com.syrilin.idak.browse.Browse.reloaded
import com.syrilin.idak.browse.Browse.row
import com.syrilin.idak.ui.listing.ListingActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The filter drawer of the listing screen (the search screen's is in SearchTest). */
@RunWith(RobolectricTestRunner::class)
class FiltersTest {

    @Before
    fun server() {
        StubServer.startOnce()
        // Runs before every test, so each test starts from the stub server's listings as reset
        // here.
        StubServer.reset()
    }

    /**
     * The two titles sc_house lists with no filter applied. Any return to the drawer's defaults
     * must give them again.
     */
    private val houses = listOf("Family house with garden, Kandy", "Beach villa in Galle")
    private lateinit var activity: ListingActivity
    /**
     * These are getters, not stored values. They resolve against whichever activity browse last
     * built, and reading them before browse throws because activity is lateinit.
     */
    private val list get() = activity.findViewById<RecyclerView>(R.id.rvListings)
    /**
     * The !! fails the test at once if the drawer fragment is not in the layout, and requireView
     * throws if its view does not exist yet.
     */
    private val drawer get() = activity.supportFragmentManager.findFragmentById(R.id.filterFragment)!!.requireView()

    private fun browse(subCategoryId: String, titles: List<String>) {
        // setup() takes the activity through create, start and resume, so its first search is
        // under way here. null is passed as the earlier list because nothing was shown before.
        activity = Robolectric.buildActivity(ListingActivity::class.java, browseIntent(subCategoryId)).setup().get()
        reloaded(list, null, titles)
    }

    /** Taps a drawer button and waits for the new search to list [titles]. */
    private fun tap(button: Int, titles: List<String>) {
        // Taken before the click, so reloaded gets the list shown before the new search.
        val before = current(list)
        drawer.findViewById<View>(button).performClick()
        reloaded(list, before, titles)
    }

    @Test
    fun tagsAndPriceRangeNarrowTheListAndResetKeepsTheSubCategory() {
        browse("sc_house", houses)
        // The range starts at the filter's bounds, so applying it untouched keeps every listing.
        assertEquals("0.00", drawer.findViewById<TextView>(R.id.textViewMinPrice).text.toString())
        assertEquals("1,000,000.00", drawer.findViewById<TextView>(R.id.textViewMaxPrice).text.toString())
        // Applying the untouched drawer must still list both houses.
        tap(R.id.btnApplyFilters, houses)

        // The checkbox of the drawer tag row labelled Garden. Ticking it starts no search; only
        // Apply does.
        val garden = row(drawer.findViewById(R.id.rvFilterTags), "Garden").findViewById<CheckBox>(R.id.cehcBox)
        garden.performClick()
        tap(R.id.btnApplyFilters, listOf("Family house with garden, Kandy"))
        // Unticked but not applied: a refresh lists what was applied.
        garden.performClick()
        // The result of refresh is passed where tap passes its snapshot. The wait therefore covers
        // the reload it starts, and the untick that was never applied must leave the list
        // unchanged.
        reloaded(list, refresh(activity, list), listOf("Family house with garden, Kandy"))

        drawer.findViewById<View>(R.id.btnPriceRangeMax).performClick()
        // answer hands the price dialog to the block. The block types the range 20000 to 50000 and
        // confirms it with the done menu item.
        answer(activity) { price ->
            price.findViewById<EditText>(R.id.textViewMinPrice).setText("20000")
            price.findViewById<EditText>(R.id.textViewMaxPrice).setText("50000")
            shadowOf(price).clickMenuItem(R.id.done)
        }
        // The confirmed maximum is shown grouped with two decimals: 50000 becomes 50,000.00.
        assertEquals("50,000.00", drawer.findViewById<TextView>(R.id.textViewMaxPrice).text.toString())
        // This apply also sends the now unticked Garden tag. The price range alone therefore
        // leaves the Galle villa.
        tap(R.id.btnApplyFilters, listOf("Beach villa in Galle"))

        // Reset widens the price again and keeps the screen's sub-category.
        drawer.findViewById<View>(R.id.btnReset).performClick()
        // Both houses and nothing else come back. The price is wide again, and the list is still
        // limited to sc_house.
        tap(R.id.btnApplyFilters, houses)
    }

    @Test
    fun locationAndSubCategoryPickedInTheirScreensNarrowAGenericList() {
        // sc_places_all starts with all four places. Location and sub-category then each narrow
        // it, and the second apply keeps the location picked first.
        browse("sc_places_all", listOf("Sea-view apartment in Colombo 3", "Room near University of Colombo", "Family house with garden, Kandy", "Beach villa in Galle"))
        drawer.findViewById<View>(R.id.btnSelectLocation).performClick()
        answer(activity) { row(it.findViewById(R.id.rvLocations), "Colombo").performClick() }
        // Picking a location only fills the drawer's label; the list changes on apply.
        assertEquals("Colombo", drawer.findViewById<TextView>(R.id.txtSelectedLocation).text.toString())
        tap(R.id.btnApplyFilters, listOf("Sea-view apartment in Colombo 3", "Room near University of Colombo"))

        drawer.findViewById<View>(R.id.btnCategory).performClick()
        answer(activity) { row(it.findViewById(R.id.rvCategories), "Rooms").performClick() }
        assertEquals("Rooms", drawer.findViewById<TextView>(R.id.txtSubCategoryName).text.toString())
        // Colombo and Rooms combine, leaving only the room.
        tap(R.id.btnApplyFilters, listOf("Room near University of Colombo"))
    }

    @Test
    fun ridesOfferTheVehicleTypeFilter() {
        browse("sc_rides_all", listOf("KDH van with driver", "Toyota Axio for rent", "Daily shared ride Kandy to Colombo"))
        // For a rides sub-category the drawer shows its vehicle type row.
        assertEquals(View.VISIBLE, drawer.findViewById<View>(R.id.vehicleTypeContainer).visibility)
        drawer.findViewById<View>(R.id.btnSelectVehicleType).performClick()
        answer(activity) { row(it.findViewById(R.id.rvVehicleType), "Van").performClick() }
        // Van keeps the van and the shared ride and drops the car.
        tap(R.id.btnApplyFilters, listOf("KDH van with driver", "Daily shared ride Kandy to Colombo"))
    }
}

/*
 * Starts each picker screen or dialog fragment directly, with the extras other screens would pass,
 * and checks what it gives back. An activity's result code and "data" extra are read from its
 * shadow. A tap that starts another screen is read from the host activity's shadow. Dialog
 * fragments are shown on a bare AppCompatActivity host, and the main looper is idled so their
 * views exist. Lists filled from the stub server are awaited with waitUntil before any row is
 * tapped.
 */
package com.syrilin.idak.addListing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syrilin.idak.R
import com.syrilin.idak.addListing.FormKit.row
import com.syrilin.idak.addListing.FormKit.start
import com.syrilin.idak.waitUntil
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.ContactNumber
import com.syrilin.idak.model.PropertyCategory
import com.syrilin.idak.model.RentType
import com.syrilin.idak.model.VehicleType
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.syrilin.idak.ui.addListing.AddListingDialogFragment
import com.syrilin.idak.ui.common.ContactListDialogFragment
import com.syrilin.idak.ui.common.ImageViewDialogFragment
import com.syrilin.idak.ui.common.SelectCategoryActivity
import com.syrilin.idak.ui.common.SelectLocationActivity
import com.syrilin.idak.ui.common.SelectRentTypeActivity
import com.syrilin.idak.ui.common.SelectSharedTypeActivity
import com.syrilin.idak.ui.common.SelectVehicleTypeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The ui/common pickers as other screens use them, and the screens nothing in the code starts. */
@RunWith(RobolectricTestRunner::class)
class PickersTest {
    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
    }

    /**
     * An AppCompatActivity carried through setup gives fragments a resumed host with a
     * supportFragmentManager. Its shadow records the activities that taps start.
     */
    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Runs pending main-looper work, such as the fragment transaction that show queues.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    @Test
    fun cityPickerOffersAllOnlyAsAFilter() {
        // With "title3" set, eight rows are expected: "All Locations" at index 0 ahead of the
        // cities. So row 3 here is the city at index 2 of the plain list, which is Galle.
        val filter = start(SelectLocationActivity::class.java) { putExtra("title1", true); putExtra("title2", true); putExtra("title3", "PROPERTY") }
        val list = filter.findViewById<RecyclerView>(R.id.rvLocations)
        waitUntil("cities") { list.adapter!!.itemCount == 8 }
        assertEquals("All Locations", row(list, 0).findViewById<TextView>(R.id.txtLocationName).text.toString())
        row(list, 3).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        assertEquals("Galle", shadowOf(filter).resultIntent.getParcelableExtra<AddressLocation>("data")!!.name_en)

        // Without "title3" the same screen shows seven rows, one fewer, so the "All Locations" row
        // is absent.
        val plain = start(SelectLocationActivity::class.java) { putExtra("title1", true) }
        val cities = plain.findViewById<RecyclerView>(R.id.rvLocations)
        waitUntil("cities") { cities.adapter!!.itemCount == 7 }
    }

    @Test
    fun vehicleTypePickerReturnsTheTappedType() {
        val picker = start(SelectVehicleTypeActivity::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.rvVehicleType)
        // Six vehicle types are expected, and tapping row 2 should return the type whose id is
        // vt_van.
        waitUntil("vehicle types") { list.adapter!!.itemCount == 6 }
        row(list, 2).performClick()
        assertEquals("vt_van", shadowOf(picker).resultIntent.getParcelableExtra<VehicleType>("data")!!._id)
    }

    @Test
    fun contactListDialsTheTappedNumber() {
        val host = host()
        // One contact with two numbers. The outer list has one row per contact, and each row holds
        // its own nested list of numbers.
        ContactListDialogFragment.newInstance(arrayListOf(ContactNumber(arrayListOf("0771234567", "0112345678"), "Ann")))
            .show(host.supportFragmentManager, "contacts")
        idle()
        val sheet = host.supportFragmentManager.findFragmentByTag("contacts")!!.requireView()
        val contact = row(sheet.findViewById(R.id.list), 0)
        assertEquals("Ann", contact.findViewById<TextView>(R.id.txtContactName).text.toString())
        // Tapping row 1 of the nested list starts an ACTION_DIAL intent whose tel: URI is the
        // second number, read from the host's shadow.
        row(contact.findViewById(R.id.rvNumbers), 1).performClick()
        val dial = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0112345678", dial.dataString)
    }

    @Test
    fun imageViewerOpensAtTheTappedImageAndCloses() {
        val host = host()
        val urls = arrayListOf("a", "b", "c").map { "http://127.0.0.1:8765/images/$it-4db6ac.png" }
        // Index 1 is the page to open on. The fragment is then found under the tag "viewimage", so
        // display adds it under that tag.
        ImageViewDialogFragment.display(host.supportFragmentManager, 1, ArrayList(urls))
        idle()
        val viewer = host.supportFragmentManager.findFragmentByTag("viewimage") as DialogFragment
        val pager = viewer.requireView().findViewById<ViewPager>(R.id.zoomViewPager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        // Close dismisses the viewer, and after the looper is idled the tag no longer resolves to
        // a fragment.
        viewer.requireView().findViewById<View>(R.id.btnClose).performClick()
        idle()
        assertNull(host.supportFragmentManager.findFragmentByTag("viewimage"))
    }

    @Test
    fun screensNothingStartsAnswer() {
        // These screens are started bare, with no extras. Rent and shared types are tapped at
        // once, while categories are tapped only after the list has filled.
        val rent = start(SelectRentTypeActivity::class.java)
        row(rent.findViewById(R.id.rvStops), 1).performClick()
        assertEquals("weekly", shadowOf(rent).resultIntent.getParcelableExtra<RentType>("data")!!.paramter)

        val shared = start(SelectSharedTypeActivity::class.java)
        shared.findViewById<View>(R.id.btnOfficeTransport).performClick()
        assertEquals("OfficeTransport", shadowOf(shared).resultIntent.getStringExtra("data"))

        val category = start(SelectCategoryActivity::class.java)
        val list = category.findViewById<RecyclerView>(R.id.categoriesRv)
        waitUntil("categories") { list.adapter!!.itemCount > 0 }
        row(list, 0).performClick()
        assertEquals("0", shadowOf(category).resultIntent.getParcelableExtra<PropertyCategory>("data")!!._id)

        val host = host()
        // Shown as a dialog fragment. Tapping its second card starts AddListingActivity with the
        // main-category id under "data" and its name under "title1".
        AddListingDialogFragment.newInstance(3).show(host.supportFragmentManager, "dialog")
        idle()
        val cards = host.supportFragmentManager.findFragmentByTag("dialog")!!.requireView().findViewById<RecyclerView>(R.id.rvCards)
        waitUntil("main categories") { cards.adapter!!.itemCount == 3 }
        row(cards, 1).performClick()
        val form = shadowOf(host).nextStartedActivity
        assertEquals(AddListingActivity::class.java.name, form.component!!.className)
        assertEquals("mc_rides", form.getStringExtra("data"))
        assertEquals("Rides", form.getStringExtra("title1"))
    }
}

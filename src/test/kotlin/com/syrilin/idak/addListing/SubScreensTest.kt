/*
 * Starts each sub-screen of the add-listing form on its own, fills or taps it, and presses its
 * done menu item through the activity shadow. A screen that refuses its input stays open, so
 * isFinishing is false. A screen that accepts its input sets a result whose "data" extra is
 * checked. Results come back as Parcelable lists, single Parcelables, plain strings, or Gson JSON
 * strings, which are decoded here with a TypeToken. Two tests rebind recycled holders by hand to
 * check that contact and number rows still return their own entries.
 */
package com.syrilin.idak.addListing

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.suke.widget.SwitchButton
import com.syrilin.idak.R
import com.syrilin.idak.addListing.FormKit.row
import com.syrilin.idak.addListing.FormKit.start
import com.syrilin.idak.waitUntil
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.ContactNumber
import com.syrilin.idak.model.ListingTag
import com.syrilin.idak.model.Place
import com.syrilin.idak.model.Rental
import com.syrilin.idak.model.ScheduleModel
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.addListing.AdContactPersonsActivity
import com.syrilin.idak.ui.addListing.AdEmailActivity
import com.syrilin.idak.ui.addListing.AdRentalActivity
import com.syrilin.idak.ui.addListing.AddCategoryActivity
import com.syrilin.idak.ui.addListing.AddTagsActivity
import com.syrilin.idak.ui.addListing.EditRoutePathActivity
import com.syrilin.idak.ui.common.AdTitleActivity
import com.syrilin.idak.ui.common.AddTransportTimesActivity
import com.syrilin.idak.ui.common.SelectLocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

/** The form's sub-screens: what each gives back under "data" for the form's request codes, and what each refuses. */
@RunWith(RobolectricTestRunner::class)
class SubScreensTest {

    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
    }

    /**
     * clickMenuItem passes R.id.done to the activity's options-item handler, as tapping the
     * toolbar action would.
     */
    private fun done(screen: Activity) = shadowOf(screen).clickMenuItem(R.id.done)

    @Test
    fun rentalsContactsAndEmailReturnOnlyFilledValidEntries() {
        val rentals = start(AdRentalActivity::class.java)
        // Done on an empty rentals screen must not finish it.
        done(rentals)
        assertFalse(rentals.isFinishing)
        val first = row(rentals.findViewById(R.id.rvRentals), 0)
        first.findViewById<EditText>(R.id.etUnit).setText("night")
        first.findViewById<EditText>(R.id.etPrice).setText("9000")
        // After btnAddRental, the done result holds the one filled row. Its "9000" is parsed to
        // 9000.0, and its third field is empty.
        rentals.findViewById<View>(R.id.btnAddRental).performClick()
        done(rentals)
        assertEquals(listOf(Rental("night", 9000.0, "")), shadowOf(rentals).resultIntent.getParcelableArrayListExtra<Rental>("data"))

        // A two-digit number is refused and the screen stays open. A ten-digit number is accepted.
        val badNumber = start(AdContactPersonsActivity::class.java) { putExtra("data", arrayListOf(ContactNumber(arrayListOf("12"), "Ann"))) }
        done(badNumber)
        assertFalse(badNumber.isFinishing)
        val contacts = start(AdContactPersonsActivity::class.java) { putExtra("data", arrayListOf(ContactNumber(arrayListOf("0771234567"), "Ann"))) }
        done(contacts)
        assertEquals("Ann", shadowOf(contacts).resultIntent.getParcelableArrayListExtra<ContactNumber>("data")!!.single().name)

        // An address with nothing after the @ is refused. A full address comes back unchanged as a
        // string.
        val email = start(AdEmailActivity::class.java) { putExtra("data", "ann@") }
        done(email)
        assertFalse(email.isFinishing)
        email.findViewById<EditText>(R.id.etContatctEmail).setText("ann@test.lk")
        done(email)
        assertEquals("ann@test.lk", shadowOf(email).resultIntent.getStringExtra("data"))
    }

    /** Binds the holder of row [from] of [list] to row [to], as scrolling recycles it. */
    private fun rebind(list: RecyclerView, from: Int, to: Int) {
        // The unchecked cast lets the test call onBindViewHolder directly, with any holder and
        // position it chooses.
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(list.getChildViewHolder(row(list, from)), to)
    }

    private fun contacts(vararg people: ContactNumber) = start(AdContactPersonsActivity::class.java) { putExtra("data", arrayListOf(*people)) }

    @Test
    fun aContactRowBoundToAnotherContactKeepsTheFirstContactsName() {
        val contacts = contacts(ContactNumber(arrayListOf("0771234567"), "Ann"), ContactNumber(arrayListOf("0777654321"), "Bob"))
        // The holder showing row 0 is bound to row 1, as scrolling would reuse it. Done must still
        // return both names in their original order.
        rebind(contacts.findViewById(R.id.rvContacts), 0, 1)
        done(contacts)
        assertEquals(listOf("Ann", "Bob"), shadowOf(contacts).resultIntent.getParcelableArrayListExtra<ContactNumber>("data")!!.map { it.name })
    }

    @Test
    fun aPhoneRowBoundToAnotherNumberKeepsTheFirstNumber() {
        val contacts = contacts(ContactNumber(arrayListOf("0771234567", "0777654321"), "Ann"))
        // The same check one level down, on the nested phone-number list inside the first contact
        // row.
        rebind(row(contacts.findViewById(R.id.rvContacts), 0).findViewById(R.id.rvPhoneNumbers), 0, 1)
        done(contacts)
        assertEquals(listOf("0771234567", "0777654321"),
            shadowOf(contacts).resultIntent.getParcelableArrayListExtra<ContactNumber>("data")!!.single().contactNumber)
    }

    @Test
    fun rideCategoryIsOnePickAndEarlierTagsComeBack() {
        // For "mc_rides" with "title3" true, three sub-categories are listed and one tap picks.
        // Tapping row 2 sets a one-item list holding sc_shared.
        val categories = start(AddCategoryActivity::class.java) { putExtra("title1", "mc_rides"); putExtra("title3", true) }
        val list = categories.findViewById<RecyclerView>(R.id.rvCategories)
        waitUntil("sub-categories") { list.adapter!!.itemCount == 3 }
        row(list, 2).performClick()
        assertEquals("sc_shared", shadowOf(categories).resultIntent.getParcelableArrayListExtra<SubCategory>("data")!!.single()._id)

        // getIntent builds extras from earlier sub-category ids and chosen tags, which are copied
        // onto the started screen. Done with no new taps returns the earlier tag.
        val intent = AddTagsActivity.getIntent(categories, arrayListOf("sc_house"), arrayListOf(ListingTag("tg_house_wifi", "Wi-Fi")))
        val tags = start(AddTagsActivity::class.java) { putExtras(intent) }
        waitUntil("tags") { tags.findViewById<RecyclerView>(R.id.rvTagCategories).adapter!!.itemCount == 1 }
        done(tags)
        assertEquals("tg_house_wifi", shadowOf(tags).resultIntent.getParcelableArrayListExtra<ListingTag>("data")!!.single()._id)
    }

    @Test
    fun titleSearchReturnsThePickedPlace() {
        // With "title2" true the given title is looked up. The single match comes back as a Place
        // carrying its place_id.
        val title = start(AdTitleActivity::class.java) { putExtra("title1", "Galle Fort"); putExtra("title2", true) }
        val results = title.findViewById<RecyclerView>(R.id.rvPropertyNameAutoComplete)
        waitUntil("places") { results.adapter!!.itemCount == 1 }
        row(results, 0).performClick()
        assertEquals("pl_galle_fort", shadowOf(title).resultIntent.getParcelableExtra<Place>("data")!!.place_id)
    }

    @Test
    fun routeStopsAreKeptReorderedAndDeleted() {
        val kandy = AddressLocation(2, "Kandy", postcode = "20000")
        val galle = AddressLocation(3, "Galle", postcode = "80000")
        val colombo = AddressLocation(1, "Colombo", postcode = "00100")
        // Adding a stop (RoutePathActivity's add) starts from the stops already on the route.
        val add = start(SelectLocationActivity::class.java) { putExtra("data", Gson().toJson(listOf(kandy, colombo))) }
        val cities = add.findViewById<RecyclerView>(R.id.rvLocations)
        // Seven cities are listed. The stops passed in as JSON are kept, and row 2 (Galle) is
        // appended after them.
        waitUntil("cities") { cities.adapter!!.itemCount == 7 }
        row(cities, 2).performClick()
        // The confirm button lives in the action bar's custom view, not in the activity layout.
        add.supportActionBar!!.customView.findViewById<View>(R.id.btnAction).performClick()
        assertEquals(listOf("Kandy", "Colombo", "Galle"),
            shadowOf(add).resultIntent.getParcelableArrayListExtra<AddressLocation>("data")!!.map { it.name_en })

        val edit = start(EditRoutePathActivity::class.java) { putExtra("data", Gson().toJson(listOf(kandy, galle, colombo))) }
        val stops = edit.findViewById<RecyclerView>(R.id.rvEditRoutePath)
        // Moving Kandy down swaps it with Galle, giving Galle, Kandy, Colombo. Deleting row 2 then
        // removes Colombo, which leaves Galle, Kandy.
        row(stops, 0).findViewById<View>(R.id.imgdownArrow).performClick()
        row(stops, 2).findViewById<View>(R.id.imgDeleteArrow).performClick()
        done(edit)
        // The edited route comes back as a JSON string, so it is decoded with a TypeToken for
        // List<AddressLocation>.
        val type = object : TypeToken<List<AddressLocation>>() {}.type
        assertEquals(listOf("Galle", "Kandy"),
            Gson().fromJson<List<AddressLocation>>(shadowOf(edit).resultIntent.getStringExtra("data"), type).map { it.name_en })
    }

    @Test
    fun timesRefuseAnEndBeforeTheStart() {
        val times = start(AddTransportTimesActivity::class.java)
        // Turns the morning leg on. Idling for a second lets any delayed main-looper work from the
        // switch run before its fields are tapped.
        times.findViewById<SwitchButton>(R.id.btnSwitchMorning).isChecked = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // pick opens the field's TimePickerDialog, sets the time, confirms, and idles so the field
        // is updated before the next step.
        fun pick(field: Int, hour: Int, minute: Int) {
            times.findViewById<View>(field).performClick()
            val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
            dialog.updateTime(hour, minute)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        pick(R.id.etMorningStart, 9, 0)
        // An end of 8:00, before the 9:00 start, is refused and the end field stays empty. An end
        // of 17:30 is accepted.
        pick(R.id.etMorningEnd, 8, 0)
        assertEquals("", times.findViewById<TextView>(R.id.etMorningEnd).text.toString())
        pick(R.id.etMorningEnd, 17, 30)
        done(times)
        val type = object : TypeToken<List<ScheduleModel>>() {}.type
        val legs = Gson().fromJson<List<ScheduleModel>>(shadowOf(times).resultIntent.getStringExtra("data"), type)
        // The start comes back in 12-hour form, "09:00 AM". The end is checked only by its "17:30"
        // prefix.
        assertEquals("09:00 AM", legs.single().startTime)
        assertTrue(legs.single().endTime!!.startsWith("17:30"))
    }
}

/*
 * Drives the listing form end to end as a user would, then checks what the stub backend stored
 * after posting. Two tests reach the form from the landing screen's Create sheet and one opens it
 * directly for Rides. Each test fills fields in one of two ways: by answering a sub-screen's
 * request with a ready result Intent, or by driving the real Categories, Tags, photo and
 * vehicle-type screens. Posting ends when checkout starts with the new Listing, and its id is used
 * to read the stored JSON back from the server. Every test relies on the @Before method having
 * reset the stub server first.
 */
package com.syrilin.idak.addListing

import android.content.Intent
import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.syrilin.idak.customviews.placePicker.AddressData
import com.syrilin.idak.model.Address
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.ScheduleModel
import com.syrilin.idak.ui.common.AddTransportTimesActivity
import com.syrilin.idak.ui.common.SelectLocationActivity
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.auth.FirebaseAuth
import com.syrilin.idak.R
import com.syrilin.idak.addListing.FormKit.answer
import com.syrilin.idak.addListing.FormKit.row
import com.syrilin.idak.addListing.FormKit.openForm
import com.syrilin.idak.addListing.FormKit.server
import com.syrilin.idak.answer
import com.syrilin.idak.landing.startLanding
import com.syrilin.idak.landing.tap
import com.syrilin.idak.signIn
import com.syrilin.idak.addListing.FormKit.started
import com.syrilin.idak.waitUntil
import com.syrilin.idak.model.ContactNumber
import com.syrilin.idak.model.ListingTag
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.Location
import com.syrilin.idak.model.Place
import com.syrilin.idak.model.Rental
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.addListing.AdAddressActivity
import com.syrilin.idak.ui.addListing.AdContactPersonsActivity
import com.syrilin.idak.ui.addListing.AdEmailActivity
import com.syrilin.idak.ui.addListing.AdRentalActivity
import com.syrilin.idak.ui.addListing.AddCategoryActivity
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.syrilin.idak.ui.addListing.AddListingViewModel
import com.syrilin.idak.ui.addListing.AddTagsActivity
import com.syrilin.idak.ui.common.AdDescActivity
import com.syrilin.idak.ui.common.AdTitleActivity
import com.syrilin.idak.ui.monetization.checkout.CheckOutCartActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.syrilin.idak.picture

/**
 * A signed-in user opens the form from the landing screen, fills it and posts; the listing reaches the
 * server and checkout opens. Ready results stand in only for sub-screens tested through their screens elsewhere.
 */
@RunWith(RobolectricTestRunner::class)
class CreateListingTest {
    /**
     * Runs before each test; startOnce is called before reset, so the reset acts on a running
     * server and each test begins from the reset state.
     */
    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
    }

    /**
     * Confirms a sub-screen through its done menu item via the Robolectric shadow, the way these
     * tests finish the Categories and Tags screens.
     */
    private fun done(screen: Activity) = shadowOf(screen).clickMenuItem(R.id.done)

    /** The form as a signed-in user opens it: the landing screen's Create, then row [main] of its sheet. */
    private fun formFromLanding(main: Int): AddListingActivity {
        // The landing screen starts with a signed-in user, which the later check of the stored
        // user id depends on.
        val landing = startLanding(signedIn = true)
        landing.tap(R.id.btnCreate)
        // The sheet is the fragment tagged "add Listing"; the double bang fails the test at once
        // if the Create tap did not add it.
        val sheet = landing.supportFragmentManager.findFragmentByTag("add Listing")!!.requireView().findViewById<RecyclerView>(R.id.list)
        // The sheet's rows are bound only after their data arrives, so the click waits until row
        // [main] has a view holder.
        waitUntil("main categories") { sheet.findViewHolderForAdapterPosition(main) != null }
        sheet.findViewHolderForAdapterPosition(main)!!.itemView.performClick()
        // The click only records a start on the landing screen's shadow. The form is built from
        // that recorded Intent and taken through setup so it reads the extras the sheet put.
        return Robolectric.buildActivity(AddListingActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
    }

    /** Ticks rows [rows] on the Categories screen, then the first tag of each of them on the Tags screen. */
    private fun tickCategoriesAndTags(form: Activity, vararg rows: Int) {
        form.findViewById<View>(R.id.categoriesLayout).performClick()
        answer(form) { screen ->
            val list = screen.findViewById<RecyclerView>(R.id.rvCategories)
            // Sub-categories come from the stub server, so the rows are tapped only once the
            // adapter holds some.
            waitUntil("sub-categories") { list.adapter!!.itemCount > 0 }
            rows.forEach { row(list, it).performClick() }
            done(screen)
        }
        // The Tags row is expected to be visible once categories are ticked; checking it before
        // the tap makes a hidden row fail here rather than later.
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.tagsFrameLayout).visibility)
        form.findViewById<View>(R.id.tagsLayout).performClick()
        answer(form) { screen ->
            val groups = screen.findViewById<RecyclerView>(R.id.rvTagCategories)
            // One tag group per ticked category is expected, so with rows 0 and 2 the wait ends at
            // two groups.
            waitUntil("tags") { groups.adapter!!.itemCount == rows.size }
            // For each group, row() also lays out the group's nested rvTags list, and the checkbox
            // in its first row is clicked, giving one tag per category.
            rows.indices.forEach { row(row(groups, it).findViewById(R.id.rvTags), 0).findViewById<View>(R.id.cehcBox).performClick() }
            done(screen)
        }
    }

    /** A photo from the gallery, through the first slot's camera/gallery choice. */
    private fun addPhoto(form: Activity) {
        // The first photo slot opens an AlertDialog whose list offers the camera and gallery
        // choices; position 1 is taken as the gallery.
        row(form.findViewById(R.id.rvImageList), 0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val pick = shadowOf(form).nextStartedActivityForResult
        // The reply goes back under the same request Intent the form started, with picture() as
        // its data.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture()))
    }

    /** Posts [form]; gives the listing as the backend holds it once checkout opens. */
    private fun post(form: Activity): JsonObject {
        // After the post tap, started() skips any earlier starts until checkout opens with the
        // posted Listing in its "data" extra.
        form.findViewById<View>(R.id.postBtn).performClick()
        val id = started(form, CheckOutCartActivity::class.java).getParcelableExtra<Listing>("data")!!._id
        // The id comes from the Listing that checkout received, so the read-back is of the very
        // record the form created; the stub answers with that record under listDetails.
        return server("listings/byId?id=$id").asJsonObject["listDetails"].asJsonObject
    }

    /**
     * Maps each object in the array at [key] to its _id and collects the ids into a set, so the
     * asserts ignore order; for example, two category objects give setOf("sc_house", "sc_room").
     */
    private fun JsonObject.ids(key: String) = this[key].asJsonArray.map { it.asJsonObject["_id"].asString }.toSet()

    @Test
    fun placesListingFromAGooglePlaceIsPostedWithTwoCategoriesAndTheirTags() {
        // Row 0 of the sheet opens the form for Places. The view model comes from the form's own
        // ViewModelProvider, so it is the instance the form fills.
        val form = formFromLanding(0)
        val vm = ViewModelProvider(form).get(AddListingViewModel::class.java)

        val place = Place("Galle Fort", "pl_galle_fort", Place.Geometry(Location(6.026, 80.217)))
        // The title screen is answered with a Place instead of a plain string, which leads the
        // form to look the place up.
        answer(form, R.id.nameLayout, AdTitleActivity::class.java, Intent().putExtra("data", place))
        // The address arrives asynchronously, so the test waits for it; the stub's details give
        // city id 3, which is stored below as Galle.
        waitUntil("place details") { vm.apiParametersModel.address != null }
        assertEquals(3, vm.apiParametersModel.address?.cityId)
        form.findViewById<View>(R.id.descriptionLayout).performClick()
        answer(form) { it.findViewById<EditText>(R.id.txtDescription).setText("Old fort rooms"); done(it) }
        answer(form, R.id.rentalsLayout, AdRentalActivity::class.java,
            Intent().putExtra("data", arrayListOf(Rental("night", 9000.0, ""))))
        // Rows 0 and 2 of the Places sub-categories are expected to be the house and room
        // categories asserted below, each with its first tag.
        tickCategoriesAndTags(form, 0, 2)
        answer(form, R.id.phoneLayout, AdContactPersonsActivity::class.java,
            Intent().putExtra("data", arrayListOf(ContactNumber(arrayListOf("0771234567"), "Ann"))))
        answer(form, R.id.emailLayout, AdEmailActivity::class.java, Intent().putExtra("data", "ann@test.lk"))

        val stored = post(form)
        assertEquals(setOf("sc_house", "sc_room"), stored.ids("category"))
        assertEquals(setOf("tg_house_wifi", "tg_room_bath"), stored.ids("tags"))
        assertEquals("Galle Fort", stored["title"].asString)
        assertEquals("Old fort rooms", stored["description"].asString)
        // No photo is picked in this test, yet two image URLs are expected in the stored listing.
        assertEquals(2, stored["imageUrls"].asJsonArray.size())
        assertEquals("Galle", stored["city"].asJsonObject["name_en"].asString)
        // The stored website is the stub server's own base URL.
        assertEquals("http://127.0.0.1:8765/", stored["website"].asString)
        // The coordinates are stored in the order the Place gave them, 6.026 then 80.217.
        assertEquals(listOf(6.026, 80.217), stored["location"].asJsonObject["coordinates"].asJsonArray.map { it.asDouble })
        // The listing belongs to the Firebase user that the landing screen was started with.
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, stored["user"].asString)
        assertEquals("Galle Fort", form.findViewById<TextView>(R.id.txtName).text.toString())
    }

    @Test
    fun thingsListingIsPostedWithTwoCategoriesAndTheirTags() {
        // Row 2 of the sheet opens the form for Things, which here takes a hand-picked photo and
        // an address instead of a place.
        val form = formFromLanding(2)
        answer(form, R.id.nameLayout, AdTitleActivity::class.java, Intent().putExtra("data", "Tent and camera"))
        addPhoto(form)
        answer(form, R.id.descriptionLayout, AdDescActivity::class.java, Intent().putExtra("data", "Weekend hire"))
        answer(form, R.id.rentalsLayout, AdRentalActivity::class.java,
            Intent().putExtra("data", arrayListOf(Rental("day", 2500.0, ""))))
        // The address result carries the Address under "data" and the map point as AddressData
        // under "title1".
        answer(form, R.id.addressLayout, AdAddressActivity::class.java,
            Intent().putExtra("data", Address("4", "Lake Rd", "Kandy", 2)).putExtra("title1", AddressData(7.29, 80.64)))
        // Rows 1 and 2 here are expected to be the camping and electronics categories.
        tickCategoriesAndTags(form, 1, 2)
        answer(form, R.id.phoneLayout, AdContactPersonsActivity::class.java,
            Intent().putExtra("data", arrayListOf(ContactNumber(arrayListOf("0771234567"), "Ann"))))

        val stored = post(form)
        assertEquals(setOf("sc_camping", "sc_electronics"), stored.ids("category"))
        assertEquals(setOf("tg_camp_tent", "tg_elec_camera"), stored.ids("tags"))
        assertEquals("Lake Rd", stored["address"].asJsonObject["street"].asString)
    }

    @Test
    fun sharedRideWithPhotoRouteAndTimesIsPosted() {
        // Opening the form directly skips the landing screen, so sign-in is done here for the post
        // to carry a user.
        signIn()
        val form = openForm("mc_rides", "Rides")
        val vm = ViewModelProvider(form).get(AddListingViewModel::class.java)
        // Choosing the shared card switches the Rides form to the shared kind, whose city, route
        // and times are checked below.
        form.findViewById<View>(R.id.sharedCardView).performClick()

        answer(form, R.id.nameLayout, AdTitleActivity::class.java, Intent().putExtra("data", "Kandy commute"))
        addPhoto(form)
        answer(form, R.id.descriptionLayout, AdDescActivity::class.java, Intent().putExtra("data", "Weekday van"))
        answer(form, R.id.rentalsLayout, AdRentalActivity::class.java,
            Intent().putExtra("data", arrayListOf(Rental("seat", 1200.0, ""))))
        answer(form, R.id.categoriesLayout, AddCategoryActivity::class.java,
            Intent().putExtra("data", arrayListOf(SubCategory("sc_shared", "Shared"))))
        // The Tags answer is handed over only after availableTagsByCategory holds the tags fetched
        // for the chosen category.
        waitUntil("tags of the category") { vm.availableTagsByCategory.isNotEmpty() }
        answer(form, R.id.tagsLayout, AddTagsActivity::class.java,
            Intent().putExtra("data", arrayListOf(ListingTag("tg_shared_daily", "Daily", subCategory = "sc_shared"))))
        form.findViewById<View>(R.id.listingVehicleType).performClick()
        answer(form) { screen ->
            val types = screen.findViewById<RecyclerView>(R.id.rvVehicleType)
            // The vehicle-type list loads before any tap; five types are expected, and row 1 is
            // the Van checked after posting.
            waitUntil("vehicle types") { types.adapter!!.itemCount == 5 }
            row(types, 1).performClick()
        }
        val kandy = AddressLocation(2, "Kandy", postcode = "20000")
        val colombo = AddressLocation(1, "Colombo", postcode = "00100")
        // The same Kandy location serves as the city and as the first stop; the route list is
        // Kandy, then Colombo.
        answer(form, R.id.listingCity, SelectLocationActivity::class.java, Intent().putExtra("data", kandy))
        answer(form, R.id.routeLayout, SelectLocationActivity::class.java, Intent().putExtra("data", arrayListOf(kandy, colombo)))
        val times = listOf(ScheduleModel("06:00 AM", "09:30 AM"), ScheduleModel("17:00 PM", "20:00 PM"))
        // Times travel as a Gson JSON string of ScheduleModel, not as parcelables.
        answer(form, R.id.timesLayout, AddTransportTimesActivity::class.java, Intent().putExtra("data", Gson().toJson(times)))
        answer(form, R.id.phoneLayout, AdContactPersonsActivity::class.java,
            Intent().putExtra("data", arrayListOf(ContactNumber(arrayListOf("0771234567"), "Ann"))))

        val stored = post(form)
        assertEquals("Van", form.findViewById<TextView>(R.id.txtVehicleType).text.toString())
        assertEquals("vt_van", stored["vehicleType"].asString)
        assertEquals("Kandy", stored["city"].asJsonObject["name_en"].asString)
        assertEquals(listOf("Kandy", "Colombo"), stored["route"].asJsonArray.map { it.asJsonObject["name_en"].asString })
        val legs = stored["schedule"].asJsonArray.map { it.asJsonObject }
        // Two legs are expected: the morning one starts at Kandy (id 2) and the evening one at
        // Colombo (id 1), following the route out and back.
        assertEquals(listOf(2, 1), legs.map { it["startLocation"].asJsonObject["location_id"].asInt })
        // The stored photo URL is expected to keep the file scheme.
        assertEquals("file", Uri.parse(stored["imageUrls"].asJsonArray[0].asString).scheme)
    }
}

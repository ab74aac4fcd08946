/*
 * Checks the form's rules at two levels. Validation is tested on fresh view models from the app's
 * Kodein graph: missing() runs createListing and reads back which validation LiveData received a
 * value. The remaining tests drive the form itself. They cover the ten photo slots as pictures are
 * added and removed, and schedule legs derived from the route and re-derived after the route is
 * edited. They also cover an evening-only schedule surviving a round trip, the address pin
 * travelling from the place picker into the request, a ride loaded for editing, and a refused post
 * that leaves the form usable.
 */
package com.syrilin.idak.addListing

import android.app.Activity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.syrilin.idak.signIn
import com.syrilin.idak.addListing.FormKit.start
import com.syrilin.idak.addListing.FormKit.started
import com.syrilin.idak.model.ContactNumber
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.Rental
import com.syrilin.idak.model.SelectedImage
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.syrilin.idak.ui.monetization.checkout.CheckOutCartActivity
import org.junit.Assert.assertFalse
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.google.gson.Gson
import com.suke.widget.SwitchButton
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R
import com.syrilin.idak.addListing.FormKit.answer
import com.syrilin.idak.answer
import com.syrilin.idak.addListing.FormKit.openForm
import com.syrilin.idak.picture
import com.syrilin.idak.addListing.FormKit.row
import com.syrilin.idak.waitUntil
import com.syrilin.idak.customviews.placePicker.PlacePicker
import com.syrilin.idak.customviews.placePicker.PlacePickerActivity
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.ListingTag
import com.syrilin.idak.model.ScheduleModel
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.addListing.AdAddressActivity
import com.syrilin.idak.ui.addListing.AddListingViewModel
import com.syrilin.idak.ui.addListing.AddListingViewModelFactory
import com.syrilin.idak.ui.common.AddTransportTimesActivity
import com.syrilin.idak.ui.common.SelectLocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.time.Duration

/** The rules the form rests on: what each main category requires, the ten photo slots, the legs of a route, the address pin. */
@RunWith(RobolectricTestRunner::class)
class FormRulesTest {

    /**
     * Several tests fetch tags, listings or posts from the stub server, so it is started and reset
     * before each one.
     */
    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
    }

    /**
     * Runs the main looper's pending tasks, so values posted to LiveData are set before they are
     * read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The view model as the form gets it from the app's graph. */
    private fun viewModel(main: String, ride: String) = (RuntimeEnvironment.getApplication() as IdakApplzication).kodein.direct
        .instance<AddListingViewModelFactory>().create(AddListingViewModel::class.java).apply { mainCategoryName = main; rideCategoryName = ride }

    /**
     * Runs createListing on the state as it stands, idles so the validation LiveData are posted,
     * and names each validation that now holds a value; on a fresh view model nothing is filled,
     * so every required field shows up.
     */
    private fun AddListingViewModel.missing(update: Boolean = false): Set<String> {
        createListing(update)
        idle()
        return mapOf("address" to addressValidation, "location" to listingLocationValidation, "city" to locationIdValidation,
            "route" to routeValidation, "times" to timeScheduleValidation, "tags" to tagsValidation, "id" to propertyIDValidation)
            .filterValues { it.value != null }.keys
    }

    @Test
    fun eachMainCategoryRequiresItsOwnFields() {
        // Places needs an address and its location; with update=true, Things also needs the
        // listing id, since no id was set.
        assertEquals(setOf("address", "location"), viewModel("Places", "").missing())
        assertEquals(setOf("address", "location", "id"), viewModel("Things", "").missing(update = true))
        // A rented Rides listing needs only a city, while the shared kind adds route and times.
        assertEquals(setOf("city"), viewModel("Rides", "RENT_VEHICLE").missing())
        assertEquals(setOf("city", "route", "times"), viewModel("Rides", "SHARED_VEHICLE").missing())

        // Each chosen category that has tags needs one of its own tags.
        val vm = viewModel("Rides", "RENT_VEHICLE")
        // Two categories are chosen and their tags fetched from the stub server; both categories
        // are expected to have tags there.
        vm.updateCategoryList(listOf(SubCategory("sc_car_rent"), SubCategory("sc_van_rent")))
        vm.getListingTags(vm.apiParametersModel.categories)
        waitUntil("tags") { vm.listingTagsByCategoryObservable.value != null }
        // The fetched tags are copied into availableTagsByCategory, the list the tag rule is
        // checked against.
        vm.availableTagsByCategory = ArrayList(vm.listingTagsByCategoryObservable.value!!)
        // Only sc_car_rent gets a tag, so sc_van_rent has none of its own, and "tags" joins "city"
        // in the missing set.
        vm.setSelectedTags(arrayListOf(ListingTag("tg_car_ac", subCategory = "sc_car_rent")))
        assertEquals(setOf("city", "tags"), vm.missing())
    }

    @Test
    fun photoSlotsHoldTenAndStayInStepWithTheUpload() {
        val form = openForm("mc_things", "Things")
        val vm = ViewModelProvider(form).get(AddListingViewModel::class.java)
        val slots = form.findViewById<RecyclerView>(R.id.rvImageList)
        // Taps the last of the ten slots, picks item [item] in the chooser dialog and returns the
        // request Intent the form started; below, 1 is answered as a gallery pick and 0 as a
        // camera shot.
        fun choose(item: Int): Intent {
            row(slots, 9).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
            return shadowOf(form).nextStartedActivityForResult.intent
        }
        repeat(2) {
            // Each gallery pick is a ClipData of one raw URI plus five more items, six pictures in
            // all; the two picks offer twelve, yet only ten slots are expected to fill.
            val pick = ClipData.newRawUri("", picture()).apply { repeat(5) { addItem(ClipData.Item(picture())) } }
            shadowOf(form).receiveResult(choose(1), Activity.RESULT_OK, Intent().apply { clipData = pick })
        }
        assertEquals(10, vm.selectedImageContainers.size)
        // Removing slot 3 frees one slot, so the count drops to nine.
        row(slots, 3).findViewById<View>(R.id.removeButton).performClick()
        assertEquals(9, vm.selectedImageContainers.size)
        val shot = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // A camera result carries a Bitmap under "data". It fills the freed slot, and the last
        // container is expected to have been given a URI for it.
        shadowOf(form).receiveResult(choose(0), Activity.RESULT_OK, Intent().putExtra("data", shot))
        assertEquals(10, vm.selectedImageContainers.size)
        assertNotNull(vm.selectedImageContainers.last().imageURI)
    }

    @Test
    fun timesFollowTheRouteOutAndBack() {
        val form = openForm("mc_rides", "Rides")
        val vm = ViewModelProvider(form).get(AddListingViewModel::class.java)
        form.findViewById<View>(R.id.sharedCardView).performClick()
        // The times are chosen before the route, so the legs below are built only when the route
        // arrives.
        val times = listOf(ScheduleModel("06:00 AM", "09:30 AM"), ScheduleModel("17:00 PM", "20:00 PM"))
        answer(form, R.id.timesLayout, AddTransportTimesActivity::class.java, Intent().putExtra("data", Gson().toJson(times)))
        val kandy = AddressLocation(2, "Kandy", postcode = "20000")
        val galle = AddressLocation(3, "Galle", postcode = "80000")
        val colombo = AddressLocation(1, "Colombo", postcode = "00100")
        answer(form, R.id.routeLayout, SelectLocationActivity::class.java, Intent().putExtra("data", arrayListOf(kandy, galle, colombo)))
        // The route keeps each stop's location id as a string, in the order the stops were picked.
        assertEquals(listOf("2", "3", "1"), vm.apiParametersModel.route)
        // The legs run from the first stop to the last and back, 2 to 1 then 1 to 2; the middle
        // stop, Galle, is in no leg.
        assertEquals(listOf("2" to "1", "1" to "2"), vm.apiParametersModel.schedule.map { it.startLocation to it.endLocation })

        // With stops on the route, the route row opens the route screen; the stops edited there re-point both legs.
        form.findViewById<View>(R.id.routeLayout).performClick()
        answer(form) { route ->
            shadowOf(route).clickMenuItem(R.id.edit)
            answer(route) { edit ->
                val stops = edit.findViewById<RecyclerView>(R.id.rvEditRoutePath)
                // Deleting row 1 drops Galle, and moving row 0 down puts Kandy after Colombo,
                // leaving the route as Colombo, then Kandy.
                row(stops, 1).findViewById<View>(R.id.imgDeleteArrow).performClick()
                row(stops, 0).findViewById<View>(R.id.imgdownArrow).performClick()
                shadowOf(edit).clickMenuItem(R.id.done)
            }
            // Going back from the route screen hands the edited stops to the form.
            route.onBackPressed()
        }
        // Both legs are re-pointed to the new ends: 1 to 2 out and 2 to 1 back.
        assertEquals(listOf("1" to "2", "2" to "1"), vm.apiParametersModel.schedule.map { it.startLocation to it.endLocation })
        // One chip is shown for each of the two remaining stops.
        assertEquals(2, form.findViewById<ChipGroup>(R.id.routeChipGroup).childCount)
    }

    @Test
    fun anEveningOnlyScheduleStaysTheEvening() {
        val form = openForm("mc_rides", "Rides")
        form.findViewById<View>(R.id.sharedCardView).performClick()
        form.findViewById<View>(R.id.timesLayout).performClick()
        answer(form) { times ->
            times.findViewById<SwitchButton>(R.id.switchEvening).isChecked = true
            // The main looper is run for one second of clock time, so delayed work started by the
            // switch finishes before the fields are tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Each evening field opens a TimePickerDialog; the hour is set with zero minutes and
            // confirmed, 17 for the start and 20 for the end.
            for ((field, hour) in listOf(R.id.etEveningStart to 17, R.id.etEveningEnd to 20)) {
                times.findViewById<View>(field).performClick()
                val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
                dialog.updateTime(hour, 0)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                idle()
            }
            shadowOf(times).clickMenuItem(R.id.done)
        }
        // The form shows the start as "17:00 PM", a 24-hour time with a PM suffix, exactly as the
        // test expects it.
        assertEquals("17:00 PM", form.findViewById<TextView>(R.id.txtEveningStart).text.toString())
        form.findViewById<View>(R.id.timesLayout).performClick()
        // Reopening the times screen shows the schedule back: the morning switch stays off and the
        // evening end keeps "20:00 PM".
        answer(form) { times ->
            assertFalse(times.findViewById<SwitchButton>(R.id.btnSwitchMorning).isChecked)
            assertEquals("20:00 PM", times.findViewById<TextView>(R.id.etEveningEnd).text.toString())
            shadowOf(times).clickMenuItem(R.id.done)
        }
    }

    @Test
    fun thingsAddressWithAPinnedPointReachesTheRequest() {
        val form = openForm("mc_things", "Things")
        val vm = ViewModelProvider(form).get(AddListingViewModel::class.java)
        form.findViewById<View>(R.id.addressLayout).performClick()
        // The real address screen is built from the form's own request Intent, so its result can
        // be handed back under that same request.
        val asked = shadowOf(form).nextStartedActivityForResult.intent
        val address = Robolectric.buildActivity(AdAddressActivity::class.java, asked).setup().get()
        address.findViewById<EditText>(R.id.etApartment).setText("4")
        address.findViewById<EditText>(R.id.etStreet).setText("Lake Rd")
        // The city comes from a ready answer to the city picker: Kandy, with id 2.
        answer(address, R.id.selectCity, SelectLocationActivity::class.java, Intent().putExtra("data", AddressLocation(2, "Kandy")))

        // The map pin: the place picker screen, given the point as text (no map here).
        address.findViewById<View>(R.id.listingLocation).performClick()
        val pinAsked = shadowOf(address).nextStartedActivityForResult.intent
        val pin = Robolectric.buildActivity(PlacePickerActivity::class.java, pinAsked).setup().get()
        // The picker's content is a LinearLayout whose first two children are the latitude and
        // longitude fields and whose last child confirms.
        val fields = pin.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        (fields.getChildAt(0) as EditText).setText("7.29")
        (fields.getChildAt(1) as EditText).setText("80.64")
        fields.getChildAt(fields.childCount - 1).performClick()
        // The confirmed point must come back under PlacePicker.ADDRESS_INTENT.
        assertNotNull(shadowOf(pin).resultIntent.getParcelableExtra(PlacePicker.ADDRESS_INTENT))
        // The picker's result code and Intent are passed back to the address screen by hand, under
        // the request Intent the address screen sent.
        shadowOf(address).receiveResult(pinAsked, shadowOf(pin).resultCode, shadowOf(pin).resultIntent)

        shadowOf(address).clickMenuItem(R.id.done)
        // The address screen's result goes back to the form in the same way, under the form's
        // request.
        shadowOf(form).receiveResult(asked, shadowOf(address).resultCode, shadowOf(address).resultIntent)
        // City id 2 becomes locationId "2", and the pin becomes both the location coordinates,
        // latitude first, and lat.
        assertEquals("2", vm.apiParametersModel.locationId)
        assertEquals(listOf(7.29, 80.64), vm.apiParametersModel.location!!.coordinates)
        assertEquals(7.29, vm.apiParametersModel.lat!!, 0.0)
        assertEquals("Lake Rd", vm.apiParametersModel.address!!.street)
    }

    @Test
    fun editingARideShowsItsRouteTimesAndCity() {
        // The extras set up an edit of the shared ride lst_1007, which the stub server is expected
        // to hold.
        val form = start(AddListingActivity::class.java) {
            putExtra("title3", "lst_1007"); putExtra("data", "mc_rides"); putExtra("title1", "VEHICLE")
            putExtra("rideCategory", "SHARED_VEHICLE"); putExtra("title2", true)
        }
        val vm = ViewModelProvider(form).get(AddListingViewModel::class.java)
        // The form loads the ride itself, so the checks wait for its name.
        waitUntil("the ride") { form.findViewById<TextView>(R.id.txtName).text.toString() == "Daily shared ride Kandy to Colombo" }
        // The screen title is expected to read "Rides Listing" even though "VEHICLE" was passed
        // under "title1".
        assertEquals("Rides Listing", form.title.toString())
        assertEquals("Kandy", form.findViewById<TextView>(R.id.txtCity).text.toString())
        assertEquals("Kandy", form.findViewById<TextView>(R.id.txtStartRoute).text.toString())
        assertEquals("Colombo", form.findViewById<TextView>(R.id.txtEndRoute).text.toString())
        assertEquals("06:00", form.findViewById<TextView>(R.id.txtMorningStart).text.toString())
        // The loaded ride yields a single leg, Kandy (2) to Colombo (1), and its vehicle type is
        // vt_van.
        assertEquals(listOf("2" to "1"), vm.apiParametersModel.schedule.map { it.startLocation to it.endLocation })
        assertEquals("vt_van", vm.apiParametersModel.vehicleTypeId)
    }

    @Test
    fun aRefusedPostLeavesTheFormOpenForAnotherTry() {
        signIn()
        val form = openForm("mc_rides", "Rides")
        val vm = ViewModelProvider(form).get(AddListingViewModel::class.java)
        // The form's state is filled on the view model directly, with no sub-screens and an image
        // that already has a server URL.
        vm.setTitle("Van")
        vm.setDescription("Day hire")
        vm.updateRentals(listOf(Rental("day", 5000.0)))
        vm.updateCategoryList(listOf(SubCategory("sc_van_rent")))
        vm.apiParametersModel.contactNumber = arrayListOf(ContactNumber(arrayListOf("0771234567"), "Ann"))
        vm.apiParametersModel.locationId = "2"
        // vt_plane is the vehicle type this test expects the server to refuse.
        vm.apiParametersModel.vehicleTypeId = "vt_plane"
        vm.selectedImageContainers.add(SelectedImage(null, true, "http://127.0.0.1:8765/images/v-4db6ac.png", true))

        form.findViewById<View>(R.id.postBtn).performClick()
        // The refusal shows up as a value in errorMessage.
        waitUntil("the refusal") { vm.errorMessage.value != null }
        // After the refusal the form stays open and its progress bar is hidden again, so the user
        // can post once more.
        assertFalse(form.isFinishing)
        assertEquals(View.GONE, form.findViewById<View>(R.id.progressBar).visibility)
        // Changing only the vehicle type to vt_van and posting again reaches checkout with the
        // same title.
        vm.apiParametersModel.vehicleTypeId = "vt_van"
        form.findViewById<View>(R.id.postBtn).performClick()
        assertEquals("Van", started(form, CheckOutCartActivity::class.java).getParcelableExtra<Listing>("data")!!.title)
    }
}

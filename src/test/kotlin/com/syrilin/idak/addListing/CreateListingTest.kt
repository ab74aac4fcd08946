package com.syrilin.idak.addListing

import android.content.Intent
import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.model.ScheduleModel
import com.syrilin.idak.model.VehicleType
import com.syrilin.idak.ui.addListing.AdVehicleTypeActivity
import com.syrilin.idak.ui.common.AddTransportTimesActivity
import com.syrilin.idak.ui.common.SelectLocationActivity
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.syrilin.idak.R
import com.syrilin.idak.addListing.FormKit.answer
import com.syrilin.idak.addListing.FormKit.openForm
import com.syrilin.idak.addListing.FormKit.server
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
import com.syrilin.idak.ui.addListing.AdContactPersonsActivity
import com.syrilin.idak.ui.addListing.AdEmailActivity
import com.syrilin.idak.ui.addListing.AdRentalActivity
import com.syrilin.idak.ui.addListing.AddCategoryActivity
import com.syrilin.idak.ui.addListing.AddListingViewModel
import com.syrilin.idak.ui.addListing.AddTagsActivity
import com.syrilin.idak.ui.common.AdDescActivity
import com.syrilin.idak.ui.common.AdTitleActivity
import com.syrilin.idak.ui.monetization.checkout.CheckOutCartActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.syrilin.idak.picture

/** Job 1: a signed-in user fills the form and posts; the listing reaches the server and checkout opens. */
@RunWith(RobolectricTestRunner::class)
class CreateListingTest {
    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
    }


    @Test
    fun placesListingFromAGooglePlaceIsPostedAndOpensCheckout() {
        val uid = signIn()
        val form = openForm("mc_places", "Places")
        val vm = ViewModelProvider(form).get(AddListingViewModel::class.java)

        val place = Place("Galle Fort", "pl_galle_fort", Place.Geometry(Location(6.026, 80.217)))
        answer(form, R.id.nameLayout, AdTitleActivity::class.java, Intent().putExtra("data", place))
        waitUntil("place details") { vm.apiParametersModel.address != null }
        assertEquals(3, vm.apiParametersModel.address?.cityId)
        answer(form, R.id.descriptionLayout, AdDescActivity::class.java, Intent().putExtra("data", "Old fort rooms"))
        answer(form, R.id.rentalsLayout, AdRentalActivity::class.java,
            Intent().putExtra("data", arrayListOf(Rental("night", 9000.0, ""))))
        answer(form, R.id.categoriesLayout, AddCategoryActivity::class.java,
            Intent().putExtra("data", arrayListOf(SubCategory("sc_house", "Houses"))))
        waitUntil("tags of the category") { vm.availableTagsByCategory.isNotEmpty() }
        answer(form, R.id.tagsLayout, AddTagsActivity::class.java,
            Intent().putExtra("data", arrayListOf(ListingTag("tg_house_wifi", "Wi-Fi", subCategory = "sc_house"))))
        answer(form, R.id.phoneLayout, AdContactPersonsActivity::class.java,
            Intent().putExtra("data", arrayListOf(ContactNumber(arrayListOf("0771234567"), "Ann"))))
        answer(form, R.id.emailLayout, AdEmailActivity::class.java, Intent().putExtra("data", "ann@test.lk"))

        form.findViewById<View>(R.id.postBtn).performClick()
        val listing = started(form, CheckOutCartActivity::class.java).getParcelableExtra<Listing>("data")!!

        val stored = server("listings/byId?id=${listing._id}").asJsonObject["listDetails"].asJsonObject
        assertEquals("Galle Fort", stored["title"].asString)
        assertEquals("sc_house", stored["category"].asJsonArray[0].asJsonObject["_id"].asString)
        assertEquals(2, stored["imageUrls"].asJsonArray.size())
        assertEquals("Galle", stored["city"].asJsonObject["name_en"].asString)
        assertEquals("http://127.0.0.1:8765/", stored["website"].asString)
        assertEquals(listOf(6.026, 80.217), stored["location"].asJsonObject["coordinates"].asJsonArray.map { it.asDouble })
        assertEquals(uid, stored["user"].asString)
        assertEquals("Galle Fort", form.findViewById<TextView>(R.id.txtName).text.toString())
    }

    @Test
    fun sharedRideWithPhotoRouteAndTimesIsPosted() {
        signIn()
        val form = openForm("mc_rides", "Rides")
        val vm = ViewModelProvider(form).get(AddListingViewModel::class.java)
        form.findViewById<View>(R.id.sharedCardView).performClick()

        answer(form, R.id.nameLayout, AdTitleActivity::class.java, Intent().putExtra("data", "Kandy commute"))
        // A photo from the gallery, through the slot's camera/gallery choice.
        form.findViewById<RecyclerView>(R.id.rvImageList).getChildAt(0).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        val pick = shadowOf(form).nextStartedActivityForResult
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture()))
        answer(form, R.id.descriptionLayout, AdDescActivity::class.java, Intent().putExtra("data", "Weekday van"))
        answer(form, R.id.rentalsLayout, AdRentalActivity::class.java,
            Intent().putExtra("data", arrayListOf(Rental("seat", 1200.0, ""))))
        answer(form, R.id.categoriesLayout, AddCategoryActivity::class.java,
            Intent().putExtra("data", arrayListOf(SubCategory("sc_shared", "Shared"))))
        waitUntil("tags of the category") { vm.availableTagsByCategory.isNotEmpty() }
        answer(form, R.id.tagsLayout, AddTagsActivity::class.java,
            Intent().putExtra("data", arrayListOf(ListingTag("tg_shared_daily", "Daily", subCategory = "sc_shared"))))
        answer(form, R.id.listingVehicleType, AdVehicleTypeActivity::class.java, Intent().putExtra("data", VehicleType("vt_van", "Van")))
        val kandy = AddressLocation(2, "Kandy", postcode = "20000")
        val colombo = AddressLocation(1, "Colombo", postcode = "00100")
        answer(form, R.id.listingCity, SelectLocationActivity::class.java, Intent().putExtra("data", kandy))
        answer(form, R.id.routeLayout, SelectLocationActivity::class.java, Intent().putExtra("data", arrayListOf(kandy, colombo)))
        val times = listOf(ScheduleModel("06:00 AM", "09:30 AM"), ScheduleModel("17:00 PM", "20:00 PM"))
        answer(form, R.id.timesLayout, AddTransportTimesActivity::class.java, Intent().putExtra("data", Gson().toJson(times)))
        answer(form, R.id.phoneLayout, AdContactPersonsActivity::class.java,
            Intent().putExtra("data", arrayListOf(ContactNumber(arrayListOf("0771234567"), "Ann"))))

        form.findViewById<View>(R.id.postBtn).performClick()
        val id = started(form, CheckOutCartActivity::class.java).getParcelableExtra<Listing>("data")!!._id
        val stored = server("listings/byId?id=$id").asJsonObject["listDetails"].asJsonObject
        assertEquals("Van", form.findViewById<TextView>(R.id.txtVehicleType).text.toString())
        assertEquals("vt_van", stored["vehicleType"].asString)
        assertEquals("Kandy", stored["city"].asJsonObject["name_en"].asString)
        assertEquals(listOf("Kandy", "Colombo"), stored["route"].asJsonArray.map { it.asJsonObject["name_en"].asString })
        val legs = stored["schedule"].asJsonArray.map { it.asJsonObject }
        assertEquals(listOf(2, 1), legs.map { it["startLocation"].asJsonObject["location_id"].asInt })
        assertEquals("file", Uri.parse(stored["imageUrls"].asJsonArray[0].asString).scheme)
    }
}

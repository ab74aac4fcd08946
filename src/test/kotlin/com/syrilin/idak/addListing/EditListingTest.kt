/*
 * Exercises the form in edit mode against listings seeded on the stub server by a POST to
 * "listings", whose reply gives the new _id. The first test follows the owner's path from the
 * details screen's edit button into the form. It checks the loaded fields, ticks an extra
 * category, changes the description and reads the saved listing back. The second test opens the
 * form directly with the same kind of extras. It checks that a recycled category row does not keep
 * the remove action of the category it showed before.
 */
package com.syrilin.idak.addListing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.addListing.FormKit.answer
import com.syrilin.idak.addListing.FormKit.row
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.addListing.AddCategoryActivity
import com.syrilin.idak.addListing.FormKit.server
import com.syrilin.idak.addListing.FormKit.start
import com.syrilin.idak.answer
import com.syrilin.idak.signIn
import com.syrilin.idak.waitUntil
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.syrilin.idak.ui.common.AdDescActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The owner edits a listing from its details screen; the form loads it, saves it and returns RESULT_OK. */
@RunWith(RobolectricTestRunner::class)
class EditListingTest {
    /**
     * Read on each use, giving the Robolectric application for building Intents.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
    }

    @Test
    fun ownerEditsTheDescriptionAndTheRestIsKept() {
        // The uid of the signed-in user is written as the listing's userId, making that user its
        // owner.
        val uid = signIn()
        // The seeded listing has one category, one tag, one image and a Kandy address with cityId
        // 2; these are the values the save must keep.
        val id = server("listings", """{"userId":"$uid","title":"Lake house","name":"Lake house","categories":["sc_house"],
            "tags":["tg_house_wifi"],"description":"Old text","imageUrls":["http://127.0.0.1:8765/images/h-4db6ac.png"],
            "address":{"apartment_number":"4","street":"Lake Rd","city":"Kandy","cityId":2},"lat":7.29,"lang":80.64,
            "rental":[{"unit":"night","price":8000}],"contactNumber":[{"name":"Ann","contactNumber":["0771234567"]}],
            "contactEmail":"ann@test.lk"}""").asJsonObject["_id"].asString

        // The details screen gets the listing id under "data" and a true flag under "title1", as
        // this test passes them.
        val details = Robolectric.buildActivity(ListingDetailsActivity::class.java,
            Intent(app, ListingDetailsActivity::class.java).putExtra("data", id).putExtra("title1", true)).setup().get()
        // The test waits for both the enabled edit button and the loaded title, so the tap below
        // acts on the loaded listing.
        waitUntil("the listing's details") { details.findViewById<View>(R.id.btnEdit).isEnabled &&
            details.findViewById<TextView>(R.id.txtTitle).text.toString() == "Lake house" }
        details.findViewById<View>(R.id.btnEdit).performClick()
        // The edit Intent started for a result is reused unchanged to build the form.
        val edit = shadowOf(details).nextStartedActivityForResult.intent

        val form = Robolectric.buildActivity(AddListingActivity::class.java, edit).setup().get()
        // The form fetches the listing itself, so the checks wait until its name is shown.
        waitUntil("the listing in the form") { form.findViewById<TextView>(R.id.txtName).text.toString() == "Lake house" }
        assertEquals("Old text", form.findViewById<TextView>(R.id.txtDescription).text.toString())
        assertEquals("ann@test.lk", form.findViewById<TextView>(R.id.txtEmail).text.toString())
        // The tag count row shows "1 - #tags" for the single seeded tag.
        assertEquals("1 - #tags", form.findViewById<TextView>(R.id.txtTagCount).text.toString())
        assertEquals(1, form.findViewById<RecyclerView>(R.id.rvRentals).adapter!!.itemCount)
        assertEquals(1, form.findViewById<RecyclerView>(R.id.rvCategories).adapter!!.itemCount)

        // On the Categories screen the listing's own category stays ticked (a tap leaves it); others can be added.
        form.findViewById<View>(R.id.categoriesLayout).performClick()
        // The Categories screen is built from the form's own request, so it gets the listing's
        // current categories.
        val asked = shadowOf(form).nextStartedActivityForResult.intent
        val categories = Robolectric.buildActivity(AddCategoryActivity::class.java, asked).setup().get()
        val list = categories.findViewById<RecyclerView>(R.id.rvCategories)
        // Four sub-categories of the listing's main category are expected before any tap.
        waitUntil("sub-categories") { list.adapter!!.itemCount == 4 }
        // Row 0 is the listing's own sc_house and stays ticked after the tap; row 1 adds
        // sc_apartment, so the result lists house, then apartment.
        row(list, 0).performClick()
        row(list, 1).performClick()
        shadowOf(categories).clickMenuItem(R.id.done)
        // The result is only checked here and never handed back to the form, so the save below
        // still holds the listing's one category.
        assertEquals(listOf("sc_house", "sc_apartment"),
            shadowOf(categories).resultIntent.getParcelableArrayListExtra<SubCategory>("data")!!.map { it._id })

        answer(form, R.id.descriptionLayout, AdDescActivity::class.java, Intent().putExtra("data", "New text"))
        form.findViewById<View>(R.id.postBtn).performClick()
        // The wait ends when the save calls finish on the form.
        waitUntil("the save") { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)

        val stored = server("listings/byId?id=$id").asJsonObject["listDetails"].asJsonObject
        assertEquals("New text", stored["description"].asString)
        assertEquals("Lake house", stored["title"].asString)
        // The image URL and the tag were never touched in the form and are expected back
        // unchanged.
        assertEquals("http://127.0.0.1:8765/images/h-4db6ac.png", stored["imageUrls"].asJsonArray.single().asString)
        assertEquals("tg_house_wifi", stored["tags"].asJsonArray.single().asJsonObject["_id"].asString)
        // The stored city is resolved from cityId 2 in the seeded address.
        assertEquals(2, stored["city"].asJsonObject["location_id"].asInt)
    }

    @Test
    fun aLockedCategoryRowRemovesNothingThroughTheRowItShowedBefore() {
        val uid = signIn()
        // A listing with only a title and one category is enough for this check.
        val id = server("listings", """{"userId":"$uid","title":"Lake house","categories":["sc_house"]}""").asJsonObject["_id"].asString
        // As the details screen's edit button opens the form.
        val form = start(AddListingActivity::class.java) {
            putExtra("title3", id); putExtra("data", "mc_places"); putExtra("title1", "PROPERTY"); putExtra("title2", true) }
        val list = form.findViewById<RecyclerView>(R.id.rvCategories)
        // The form fetches the listing, so the wait is for its single category row.
        waitUntil("the listing's category") { list.adapter!!.itemCount == 1 }
        form.findViewById<View>(R.id.categoriesLayout).performClick()
        answer(form) { categories ->
            val subs = categories.findViewById<RecyclerView>(R.id.rvCategories)
            waitUntil("sub-categories") { subs.adapter!!.itemCount == 4 }
            // Row 1 adds a second category, leaving the form's list with two rows: the locked one
            // and the new one.
            row(subs, 1).performClick()
            shadowOf(categories).clickMenuItem(R.id.done)
        }
        // The row of the added category, free to remove, is recycled for the listing's own, locked one.
        val recycled = list.getChildViewHolder(row(list, 1))
        @Suppress("UNCHECKED_CAST")
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(recycled, 0)
        // A tap on its remove icon must then remove nothing, so both rows stay.
        recycled.itemView.findViewById<View>(R.id.imgRemoveIcon).performClick()
        assertEquals(2, list.adapter!!.itemCount)
    }
}

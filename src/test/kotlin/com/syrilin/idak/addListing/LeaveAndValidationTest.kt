/*
 * Drives the add-listing form in Robolectric. FormKit opens the form, and the test presses back or
 * post. It reads the outcome from the latest dialog, the activity's isFinishing flag and the
 * visibility of the red-dot views. Every test begins from a reset stub server.
 */
package com.syrilin.idak.addListing

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syrilin.idak.R
import com.syrilin.idak.addListing.FormKit.answer
import com.syrilin.idak.addListing.FormKit.openForm
import com.syrilin.idak.signIn
import com.syrilin.idak.waitUntil
import com.syrilin.idak.model.AddressLocation
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.syrilin.idak.ui.common.AdTitleActivity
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

/** The form is left only after confirming, and its red dots show what is missing until it is filled. */
@RunWith(RobolectricTestRunner::class)
class LeaveAndValidationTest {
    @Before
    fun server() {
        // startOnce keeps one server for all tests, while reset runs before every test so each
        // test sees the same server data.
        StubServer.startOnce()
        StubServer.reset()
    }


    /**
     * A dot counts as shown only when VISIBLE, so INVISIBLE and GONE both read as hidden.
     */
    private fun AddListingActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun backLeavesOnlyAfterConfirming() {
        val form = openForm("mc_things", "Things")
        form.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(form.getString(R.string.listing_leave_message),
            ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The button's click is handled on the main looper, so the looper is idled before
        // isFinishing is read. The negative button must leave the form open.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(form.isFinishing)
        form.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(form.isFinishing)
    }

    @Test
    fun emptyPostMarksWhatIsMissingAndFillingClearsIt() {
        signIn()
        val form = openForm("mc_rides", "Rides")
        // Posts with nothing filled in. The seven dots listed next are expected to appear, while
        // the address dot is expected to stay hidden.
        form.findViewById<View>(R.id.postBtn).performClick()
        val dots = listOf(R.id.imgNameRedDot, R.id.imgDescriptionRedDot, R.id.imgImagesRedDot, R.id.imgRentalRedDot,
            R.id.imgCategoriesRedDot, R.id.imgPhoneRedDot, R.id.imgCityRedDot)
        // The dots may appear after asynchronous work, so the test polls with waitUntil instead of
        // checking once.
        waitUntil("the red dots") { dots.all { form.shown(it) } }
        assertFalse(form.shown(R.id.imgAddressRedDot))

        // answer feeds a sub-screen's "data" result back to the form. Afterwards only the answered
        // fields lose their dots, and description keeps its dot.
        answer(form, R.id.nameLayout, AdTitleActivity::class.java, Intent().putExtra("data", "Van"))
        answer(form, R.id.listingCity, SelectLocationActivity::class.java, Intent().putExtra("data", AddressLocation(2, "Kandy")))
        assertFalse(form.shown(R.id.imgNameRedDot))
        assertFalse(form.shown(R.id.imgCityRedDot))
        assertTrue(form.shown(R.id.imgDescriptionRedDot))
    }
}

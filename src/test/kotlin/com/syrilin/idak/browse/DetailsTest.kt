/*
 * Opens ListingDetailsActivity as the lists and shared links do, and checks the fields filled from
 * the stub server. It then tries each action: the image viewer, related listings, the bottom bar's
 * call, mail, navigation, share and wish-list buttons, the report screen, and the editor in edit
 * mode. open waits for the listing name to be filled before any check. Every test starts signed
 * out, from reset server data, and tests that need an account call signIn.
 */
package com.syrilin.idak.browse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.auth.FirebaseAuth
import com.skydoves.powerspinner.PowerSpinnerView
import com.syrilin.idak.R
import com.syrilin.idak.account.AccountSupport.listingOf
import com.syrilin.idak.account.AccountSupport.titleOf
import com.syrilin.idak.browse.Browse.app
import com.syrilin.idak.browse.Browse.bound
import com.syrilin.idak.browse.Browse.row
import com.syrilin.idak.signIn
import com.syrilin.idak.browse.Browse.started
import com.syrilin.idak.texts
import com.syrilin.idak.waitUntil
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.model.CreateListingAdParamsModel
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.repository.UserRepo
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.syrilin.idak.ui.common.ImageViewDialogFragment
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.reportAds.ReportAdsActivity
import com.syrilin.idak.ui.splashscreen.SplashScreenActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** A listing's details, and what can be done from them. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {

    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
        // Signing out here makes the wish-list and report flows start from a known signed-out
        // state.
        FirebaseAuth.getInstance().signOut()
    }

    /** Opens the details with "data" = [id], as the lists do, and waits for the listing. */
    private fun open(id: String) = open(Intent(app, ListingDetailsActivity::class.java).putExtra("data", id))

    private fun open(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(ListingDetailsActivity::class.java, intent).setup().get()
        // The name view stays empty until the listing loads, so a non-empty name marks the end of
        // loading.
        waitUntil { activity.text(R.id.txtListingName).isNotEmpty() }
        return activity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listingShowsImagesCategoryAddressRentalsAndRelatedListings() {
        val activity = open("lst_1004")
        assertEquals("Beach villa in Galle", activity.text(R.id.txtListingName))
        assertEquals("Houses", activity.text(R.id.txtCategory))
        assertEquals("2 Lighthouse Street Galle", activity.text(R.id.txtAddrress))
        assertTrue(activity.text(R.id.txtDescription).startsWith("Four-bedroom villa"))
        // This listing shows two charges and keeps the stops layout GONE. The ride test below
        // expects stops instead.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rvCharges).adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_listing_stops).visibility)

        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        // Tapping the first page opens the image viewer fragment. It is awaited because it is
        // added through the fragment manager.
        pager.getChildAt(0).performClick()
        waitUntil { (activity as AppCompatActivity).supportFragmentManager.fragments.any { it is ImageViewDialogFragment } }

        // Browse.row finds the related row by its title text. Tapping it starts another details
        // screen for lst_1002.
        row(activity.findViewById(R.id.relatedListingContainer), "Family house with garden, Kandy").performClick()
        val related = started(activity)
        assertEquals(ListingDetailsActivity::class.java.name, related.component!!.className)
        assertEquals("lst_1002", related.getStringExtra("data"))
    }

    @Test
    fun aRelatedListingWithoutRentalsShowsNoPrice() {
        // A listing added by the signed-in user under sc_house appears among lst_1004's related
        // listings. Its price text is expected to be empty.
        val id = listingOf(signIn(), true, "sc_house")
        val related = row(open("lst_1004").findViewById(R.id.relatedListingContainer), titleOf(id))
        assertEquals("", related.findViewById<TextView>(R.id.txtListingPrice).text.toString())
    }

    @Test
    fun sharedLinkOpensARideWithItsStopsAndTimes() {
        // The splash screen takes the listing from the link and starts the details screen, which
        // open then drives like any other intent.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/openListingInfo?listingId=lst_1007&categoryId=sc_shared"))
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, link).setup().get()
        val activity = open(started(splash))
        assertEquals("Daily shared ride Kandy to Colombo", activity.text(R.id.txtListingName))
        assertEquals("Kandy", activity.text(R.id.txtAddrress))
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rvStops).adapter!!.itemCount)
        // The first leg's from, to, start and end are shown as plain text, here in 24-hour form.
        assertEquals(listOf("Kandy", "Colombo", "06:00", "09:30"),
            listOf(R.id.txtFrom, R.id.txtTo, R.id.txtStart1, R.id.txtEnd1).map { activity.text(it) })
    }

    @Test
    fun bottomBarCallsMailsNavigatesSharesAndTogglesTheWishListWhenSignedIn() {
        val activity = open("lst_1001") as AppCompatActivity
        // Before signIn, the wish-list button shows the sign-in warning instead of changing the
        // list.
        activity.findViewById<View>(R.id.wishListContainer).performClick()
        waitUntil { texts(activity.window.decorView, false).contains(activity.getString(R.string.sign_in_warning_msg)) }

        activity.findViewById<View>(R.id.phoneContainer).performClick()
        // The phone button shows a dialog fragment tagged "ContactDialog" instead of dialing
        // directly.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("ContactDialog") != null }
        activity.findViewById<View>(R.id.emailContainer).performClick()
        assertEquals("mailto:nimal@example.com", started(activity).dataString)
        activity.findViewById<View>(R.id.locationContainer).performClick()
        // Navigation uses a google.navigation URI built from the listing's coordinates.
        assertEquals("google.navigation:q=6.9006,79.8535", started(activity).dataString)
        activity.findViewById<View>(R.id.shareContainer).performClick()
        // Share starts a chooser. The wrapped ACTION_SEND carries a text whose "link" query
        // parameter is the listing's link with its sub-category id.
        val shared = started(activity).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("https://www.app.example/openListingInfo?listingId=lst_1001&categoryId=sc_apartment",
            Uri.parse(shared.getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("link"))

        val uid = signIn()
        // wished reads the wish list straight from UserRepo, so the checks see the server's state,
        // not the screen's.
        val wished = { runBlocking { (bound<UserRepo>().getWishList(uid) as ResultWrapper.Value).value!!.map { it._id } } }
        val busy = activity.findViewById<View>(R.id.addToWishListProgress)
        activity.findViewById<View>(R.id.wishListContainer).performClick()
        // Waiting for the progress view to go GONE as well keeps the second tap from landing while
        // the first request is still running.
        waitUntil { busy.visibility == View.GONE && wished() == listOf("lst_1001") }
        activity.findViewById<View>(R.id.wishListContainer).performClick()
        waitUntil { busy.visibility == View.GONE && wished().isEmpty() }
    }

    @Test
    fun reportNeedsAReasonAndADescriptionForOtherThenSendsAndCloses() {
        signIn()
        val details = open("lst_1002")
        details.findViewById<View>(R.id.textViewReportAds).performClick()
        val request = started(details)
        assertEquals(ReportAdsActivity::class.java.name, request.component!!.className)
        val report = Robolectric.buildActivity(ReportAdsActivity::class.java, request).setup().get()
        val spinner = report.findViewById<PowerSpinnerView>(R.id.powerSpinnerView)
        // Five reasons are offered. Sending with none picked shows "Please select reason".
        waitUntil { spinner.spinnerRecyclerView.adapter!!.itemCount == 5 }
        val send = report.findViewById<View>(R.id.btnReport)
        send.performClick()
        waitUntil { texts(report.window.decorView, false).contains("Please select reason") }

        spinner.performClick()
        // Picking "Other" makes the description required. Once the description is filled in,
        // sending finishes the report screen.
        row(spinner.spinnerRecyclerView, "Other").performClick()
        send.performClick()
        waitUntil { texts(report.window.decorView, false).contains("Description is mandatory") }
        report.findViewById<EditText>(R.id.txtMessage).setText("The same villa is listed twice.")
        send.performClick()
        waitUntil { report.isFinishing }
    }

    @Test
    fun editModeOpensTheEditorForMyListingAndReloadsOnReturn() {
        val uid = signIn()
        val repo = bound<ListingRepo>()
        // ad builds a listing in sc_tools for the signed-in user. The same builder, with a new
        // title, is used for the update below.
        val ad = { title: String -> CreateListingAdParamsModel(title = title, userId = uid, categories = arrayListOf("sc_tools")) }
        val id = runBlocking { (repo.createListingAd(ad("Garden hose")) as ResultWrapper.Value).value!!._id }
        // As the listing status screen opens it: "title1" = true is edit mode.
        val activity = open(Intent(app, ListingDetailsActivity::class.java).putExtra("data", id).putExtra("title1", true))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.editOptionLayout).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bottomBarLayout).visibility)

        activity.findViewById<View>(R.id.btnEdit).performClick()
        // The editor is started for a result, so the details screen can react when the editor
        // returns.
        val edit = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(AddListingActivity::class.java.name, edit.component!!.className)
        assertEquals(listOf(id, "mc_things", "THINGS"), listOf("title3", "data", "title1").map { edit.getStringExtra(it) })
        assertTrue(edit.getBooleanExtra("title2", false))

        runBlocking { repo.updateListingAd(id, ad("Long garden hose")) }
        // The listing is changed in the repo first, then RESULT_OK is delivered. The screen
        // reloads and shows the new title.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null)
        waitUntil { activity.text(R.id.txtListingName) == "Long garden hose" }
    }
}

/*
 * Exercises the landing activity against the stub backend's seeded data. It covers the main
 * categories, the slider and the per-category listing pages, slide taps routed by type, search and
 * create, the drawer's info screens and signed-in entries, the notification badge, location
 * updates and sign-in listeners. Tests start the screen through startLanding, optionally signed
 * in, and click through the tap extension, whose result is read as the intent started by the
 * click, or null. Waits poll with waitUntil because the data arrives from background loads.
 */
package com.syrilin.idak.landing

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.HomeData
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.MainSliders
import com.syrilin.idak.model.NotificationModel
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.about.developer.AboutDeveloperActivity
import com.syrilin.idak.ui.about.idak.AboutIdakActivity
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.syrilin.idak.ui.authentication.AuthenticationActivity
import com.syrilin.idak.ui.authentication.EditProfileActivity
import com.syrilin.idak.ui.faq.FaqActivity
import com.syrilin.idak.ui.landing.LandingActivity
import com.syrilin.idak.ui.landing.LandingSliderViewPagerAdapter
import com.syrilin.idak.ui.landing.LandingViewModel
import com.syrilin.idak.ui.landing.SliderRoutingActivity
import com.syrilin.idak.ui.landing.bottomsheet.ListingListDialogFragment
import com.syrilin.idak.ui.listing.ListingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.myListings.MyListingActivity
import com.syrilin.idak.ui.notifications.NotificationDialogFragment
import com.syrilin.idak.ui.policy.PrivacyPolicyActivity
import com.syrilin.idak.ui.policy.TermsConditionsActivity
import com.syrilin.idak.ui.search.newDesign.SearchNewActivity
import com.syrilin.idak.ui.wishlist.WishListActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.syrilin.idak.waitUntil
import com.syrilin.idak.texts
import com.syrilin.idak.signIn

/** The landing screen against the backend replacement's seed. */
@RunWith(RobolectricTestRunner::class)
class LandingTest {

    @Test
    fun homeShowsCategoriesSliderAndListingsOfTheSelectedCategory() {
        val landing = startLanding()
        val categories = landing.findViewById<RecyclerView>(R.id.rvMainCat)
        val pages = landing.findViewById<ViewPager2>(R.id.viewPager)
        // The pager's first page shows the Places listings only once the home data has loaded, and
        // everything after this depends on that load.
        assertTrue(waitUntil { "Sea-view apartment in Colombo 3" in texts(pages) })
        assertEquals(listOf("Places", "Rides", "Things"), texts(categories))
        assertTrue(readable(categories))
        assertTrue(texts(pages).containsAll(listOf("All Places", "Houses", "Apartments", "Rooms", "Land")))
        val db = (landing.application as IdakApplzication).kodein.direct.instance<AppDatabase>()
        // The home data is also cached in the local database as JSON, and decoding it must give
        // the same three categories the list shows.
        val cached = runBlocking { db.landingHomeDataDao().getLandingPageData() }!!.landingPageDataJson
        assertEquals(3, Gson().fromJson(cached, HomeData::class.java).categories!!.size)
        val slider = landing.findViewById<ViewPager>(R.id.mainPageSlider)
        assertEquals(3, slider.adapter!!.count)
        // No tap has been made, so reaching item 1 shows that the slider advances by itself.
        assertTrue(waitUntil { slider.currentItem == 1 })

        // Tapping index 1, Rides, moves the pager to page 1, swaps the heading to the ride text
        // and shows that category's listings.
        categories.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(waitUntil { "Toyota Axio for rent" in texts(pages) })
        assertEquals(1, pages.currentItem)
        assertEquals(landing.getString(R.string.ride_for_rent), landing.findViewById<TextView>(R.id.txtMainCategoryType).text)
        // With no stored notifications the badge stays hidden.
        assertEquals(View.GONE, landing.findViewById<View>(R.id.txtNotificationCount).visibility)
    }

    @Test
    fun categoryPageOpensItsSubCategoriesAndListings() {
        val landing = startLanding()
        // ViewPager2's fragment adapter tags the fragment for item 0 as "f0", and its view exists
        // only once the fragment is attached.
        assertTrue(waitUntil { landing.supportFragmentManager.findFragmentByTag("f0")?.view?.let { "Beach villa in Galle" in texts(it) } == true })
        val page = landing.supportFragmentManager.findFragmentByTag("f0")!!.requireView()
        // Position 1 in the sub-category row is the house sub-category. Its click starts
        // ListingActivity with both the sub-category and its parent main category as parcelable
        // extras.
        page.findViewById<RecyclerView>(R.id.rvRides).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val sub = shadowOf(landing).nextStartedActivity
        assertEquals(ListingActivity::class.java.name, sub.component!!.className)
        assertEquals("sc_house", sub.getParcelableExtra<SubCategory>("data")!!._id)
        assertEquals("mc_places", sub.getParcelableExtra<MainCategory>("mainCategory")!!._id)
        val listings = page.findViewById<RecyclerView>(R.id.rvListings)
        // The listing is found by its text among the laid-out children rather than by position, so
        // the seed's order does not matter.
        val villa = (0 until listings.childCount).map { listings.getChildAt(it) }.first { "Beach villa in Galle" in texts(it) }
        villa.performClick()
        assertEquals("lst_1004", shadowOf(landing).nextStartedActivity.getStringExtra("data"))
    }

    @Test
    fun slideTapOpensItsSubCategoryThroughTheRoutingScreen() {
        val landing = startLanding()
        val slider = landing.findViewById<ViewPager>(R.id.mainPageSlider)
        assertTrue(waitUntil { slider.childCount > 0 })
        // The first slide's image tap goes through SliderRoutingActivity with only a sub-category
        // id. The router resolves the full sub-category and its main category, starts the listing
        // screen and finishes itself.
        slider.getChildAt(0).findViewById<View>(R.id.imageView1).performClick()
        val routing = shadowOf(landing).nextStartedActivity
        assertEquals("sc_apartment", routing.getStringExtra("subcategoryid"))

        val router = Robolectric.buildActivity(SliderRoutingActivity::class.java, routing).setup().get()
        assertTrue(waitUntil { router.isFinishing })
        val listing = shadowOf(router).nextStartedActivity
        assertEquals(ListingActivity::class.java.name, listing.component!!.className)
        assertEquals("sc_apartment", listing.getParcelableExtra<SubCategory>("data")!!._id)
        assertEquals("mc_places", listing.getParcelableExtra<MainCategory>("mainCategory")!!._id)
    }

    @Test
    fun slideTapsRouteByType() {
        val landing = startLanding()
        assertTrue(waitUntil { landing.findViewById<RecyclerView>(R.id.rvMainCat).adapter!!.itemCount == 3 })
        // Calling the adapter's click callback directly tests each slide type without needing a
        // slide of that type in the seed.
        val tap = (landing.findViewById<ViewPager>(R.id.mainPageSlider).adapter as LandingSliderViewPagerAdapter).onSliderClickListener
        // MAIN_CATEGORY selects the category in place: mc_things is index 2 in the Places, Rides,
        // Things order.
        tap(MainSliders("MAIN_CATEGORY", "sl", "", "mc_things", 1))
        assertEquals(2, landing.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertEquals(landing.getString(R.string.things_for_rent), landing.findViewById<TextView>(R.id.txtMainCategoryType).text)
        tap(MainSliders("LIST", "sl", "", "lst_1004", 1))
        val details = shadowOf(landing).nextStartedActivity
        assertEquals(ListingDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("lst_1004", details.getStringExtra("data"))
        // A URL slide opens its link in a view intent.
        tap(MainSliders("URL", "sl", "", "https://www.app.example/offer", 1))
        val browser = shadowOf(landing).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.app.example/offer", browser.dataString)
        // A SUB_CATEGORY slide with an empty id starts nothing.
        tap(MainSliders("SUB_CATEGORY", "sl", "", "", 1))
        assertEquals(null, shadowOf(landing).nextStartedActivity)
    }

    @Test
    fun searchTakesTheSelectedCategoryAndCreateOffersTheCategorySheet() {
        val landing = startLanding(signedIn = true)
        val categories = landing.findViewById<RecyclerView>(R.id.rvMainCat)
        assertTrue(waitUntil { categories.findViewHolderForAdapterPosition(1) != null })
        categories.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Search carries the category selected just before, Rides, as a parcelable extra.
        val search = landing.tap(R.id.btnSearch)!!
        assertEquals(SearchNewActivity::class.java.name, search.component!!.className)
        assertEquals("mc_rides", search.getParcelableExtra<MainCategory>("data")!!._id)

        repeat(2) { landing.tap(R.id.btnCreate) } // a second tap leaves the one sheet
        val sheet = landing.supportFragmentManager.findFragmentByTag("add Listing") as ListingListDialogFragment
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.list)
        assertTrue(waitUntil { list.findViewHolderForAdapterPosition(2) != null })
        // Position 2 in the sheet is Things, so the add screen receives that category's id and
        // title as string extras.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val add = shadowOf(landing).nextStartedActivity
        assertEquals(AddListingActivity::class.java.name, add.component!!.className)
        assertEquals("mc_things", add.getStringExtra("data"))
        assertEquals("Things", add.getStringExtra("title1"))
    }

    @Test
    fun drawerOpensTheInfoScreensDialsTheHotlineAndLinksToAdvertising() {
        val landing = startLanding()
        assertTrue(waitUntil { landing.findViewById<RecyclerView>(R.id.rvMainCat).adapter!!.itemCount == 3 })
        // the number is stored after the home data is posted: wait for it
        val home = ViewModelProvider(landing)[LandingViewModel::class.java]
        assertTrue(waitUntil { home.hotlineNumber == "+94 11 200 0000" })
        landing.tap(R.id.btnMenu)
        // Each drawer button must start its own info screen; the map pairs button ids with the
        // expected screen class.
        mapOf(R.id.btnAbout to AboutIdakActivity::class.java, R.id.btnFaq to FaqActivity::class.java,
            R.id.btnTermsAndConditions to TermsConditionsActivity::class.java,
            R.id.btnPrivacyPolicy to PrivacyPolicyActivity::class.java,
            R.id.btnAboutDeveloper to AboutDeveloperActivity::class.java
        ).forEach { (button, screen) -> assertEquals(screen.name, landing.tap(button)!!.component!!.className) }
        val dial = landing.tap(R.id.btnHotline)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent carries the hotline the view model stored, which is why the test waited
        // for it above.
        assertEquals("tel:+94 11 200 0000", dial.dataString)
        // The advertising entry opens a view intent on the site link.
        assertEquals("https://rentora.example", landing.tap(R.id.btnAdveticeWithIdak)!!.dataString)
    }

    @Test
    fun drawerServesTheSignedInUserUntilSignOut() {
        val landing = startLanding(signedIn = true)
        landing.tap(R.id.btnMenu)
        // Signed in, the name, listings and wishlist entries open their screens directly; the next
        // test shows the signed-out behaviour.
        assertEquals(EditProfileActivity::class.java.name, landing.tap(R.id.etUserName)!!.component!!.className)
        assertEquals(MyListingActivity::class.java.name, landing.tap(R.id.btnMyListings)!!.component!!.className)
        assertEquals(WishListActivity::class.java.name, landing.tap(R.id.btnWishlist)!!.component!!.className)
        // Create Ad opens a panel inside the drawer rather than a new screen.
        landing.tap(R.id.btnCreateAd)
        val panel = landing.findViewById<View>(R.id.createListingOptionsLayout)
        val options = landing.findViewById<RecyclerView>(R.id.rvCreateListingOptions)
        // the drawer's MotionLayout moves on with each drawn frame: draw the screen as a display does
        val frame = Canvas(Bitmap.createBitmap(landing.window.decorView.width, landing.window.decorView.height, Bitmap.Config.ARGB_8888))
        // Each poll draws one frame into the off-screen bitmap, which advances the transition
        // until the panel is shown and its first option is bound.
        assertTrue(waitUntil { landing.window.decorView.draw(frame); panel.isShown && options.findViewHolderForAdapterPosition(0) != null })
        options.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first option is Places, so the add screen receives mc_places.
        assertEquals("mc_places", shadowOf(landing).nextStartedActivity.getStringExtra("data"))
        landing.tap(R.id.btnCloseCreateListingOptions)
        // Closing needs the same frame drawing for the transition to run back.
        assertTrue(waitUntil { landing.window.decorView.draw(frame); !panel.isShown })

        landing.tap(R.id.btnSignOut)
        // Sign-out asks for confirmation. Answering yes signs the user out and swaps the drawer's
        // sign-in and sign-out buttons.
        answer(true)
        assertEquals(null, FirebaseAuth.getInstance().currentUser)
        assertEquals(View.VISIBLE, landing.findViewById<View>(R.id.btnSignIn).visibility)
        assertEquals(View.GONE, landing.findViewById<View>(R.id.btnSignOut).visibility)
    }

    @Test
    fun signedOutUsersAreAskedToSignInFirst() {
        val landing = startLanding()
        val options = landing.findViewById<RecyclerView>(R.id.rvCreateListingOptions)
        assertTrue(waitUntil { options.findViewHolderForAdapterPosition(0) != null })
        // Signed out, the listings and wishlist entries start nothing.
        assertEquals(null, landing.tap(R.id.btnMyListings))
        assertEquals(null, landing.tap(R.id.btnWishlist))
        options.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(null, shadowOf(landing).nextStartedActivity)
        // Each of these asks first, and confirming leads to the authentication screen.
        for (button in listOf(R.id.btnCreate, R.id.etUserName, R.id.circularImageView)) {
            landing.tap(button)
            answer(true)
            assertEquals(AuthenticationActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
        }
        // The sign-in button starts its screen directly, with "main_activity" as the adType extra.
        assertEquals("main_activity", landing.tap(R.id.btnSignIn)!!.getStringExtra("adType"))
    }

    @Test
    fun badgeFollowsTheStoredCountAndTheNotificationsSheetClearsIt() {
        val landing = startLanding()
        val badge = landing.findViewById<TextView>(R.id.txtNotificationCount)
        val db = (landing.application as IdakApplzication).kodein.direct.instance<AppDatabase>()
        // the screen stores the backend's count when the home data arrives: wait for that write
        assertTrue(waitUntil { runBlocking { db.notificationDao().getAll() } != null })
        // The stored row is replaced with a count of 3 and the app's notification observer is set,
        // after which the badge must show 3.
        runBlocking { db.notificationDao().drop(); db.notificationDao().insert(NotificationModel(1, 3)) }
        IdakApplzication.setNotificationReceivedObserver()
        assertTrue(waitUntil { badge.isShown && badge.text == "3" })

        landing.tap(R.id.btnNotification)
        val sheet = landing.supportFragmentManager.findFragmentByTag("notifications") as NotificationDialogFragment
        val stored = { runBlocking { db.notificationDao().getAll()?.notification_count } }
        // opening the sheet clears the stored count; one stored while it is open is cleared on leaving
        assertTrue(waitUntil { stored() == 0 })
        // A count of 5 written while the sheet is open must be cleared once the sheet is
        // dismissed, and the badge must hide.
        runBlocking { db.notificationDao().drop(); db.notificationDao().insert(NotificationModel(1, 5)) }
        sheet.dismiss()
        assertTrue(waitUntil { !badge.isShown })
        assertTrue(waitUntil { stored() == 0 })
    }

    @Test
    fun locationIsFollowedOnlyWhileTheScreenIsInFront() {
        val app = RuntimeEnvironment.getApplication()
        // The camera permission is granted too, and the user is marked as not first-time, so the
        // first-run guide path is skipped.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        SessionManager(app).changeFirstTimeUserStatus(false)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val screen = Robolectric.buildActivity(LandingActivity::class.java).setup()
        // fixes a minute apart, so none is dropped as too soon after the last
        fun moveTo(lat: Double, minute: Long) {
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                // elapsedRealtimeNanos is in nanoseconds: minute 1 is 60,000,000,000 ns, and each
                // call is one minute after the last.
                latitude = lat; longitude = 80.0; elapsedRealtimeNanos = minute * 60_000_000_000L })
            // Idling the main looper delivers the fix to any registered listener before the check.
            shadowOf(Looper.getMainLooper()).idle()
        }
        moveTo(9.6615, 1)
        assertEquals(9.6615, IdakApplzication.currentLat, 0.0)
        // While the screen is paused, the fix at 8.3114 must not reach the app's stored latitude;
        // after resume, a later fix must.
        screen.pause()
        moveTo(8.3114, 2)
        assertEquals(9.6615, IdakApplzication.currentLat, 0.0)
        screen.resume()
        moveTo(8.3114, 3)
        assertEquals(8.3114, IdakApplzication.currentLat, 0.0)
    }

    @Test
    fun aClosedLandingScreenNoLongerFollowsSignIns() {
        startLanding()
        val closed = Robolectric.buildActivity(LandingActivity::class.java).setup()
        waitUntil { true }
        // The first landing screen stays open, so only the second one's listener must go with its
        // destruction.
        closed.pause().stop().destroy()
        // a listener left behind would load the avatar into the closed screen, which throws
        signIn()
        assertTrue(waitUntil { FirebaseAuth.getInstance().currentUser != null })
    }

    /** Answers the shown confirmation dialog. */
    private fun answer(yes: Boolean) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(if (yes) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        // A short idle lets the click handler and its follow-up work run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
}

/*
 * Starts SplashScreenActivity under Robolectric and checks the activity it starts next: intro
 * while the session marks a first-time user, landing afterwards, and the listing details or status
 * screen for links that carry a listingId. The launch helper builds the splash screen, advances
 * the main looper, then reads the next started intent. Other tests check the permission request,
 * the notification channel and that location fixes update the application's static coordinates
 * only while a splash screen is alive. The application object and its static fields are shared by
 * all tests, which matters for the order-dependent state they read.
 */
package com.syrilin.idak

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.fcm.NotificationManager
import com.syrilin.idak.ui.intro.IntroActivity
import com.syrilin.idak.ui.landing.LandingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.myListings.ListingStatusActivity
import com.syrilin.idak.ui.splashscreen.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The launcher routes as Android would start it: intro on the first run, landing after, deep links to their screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val FINE = Manifest.permission.ACCESS_FINE_LOCATION

    /**
     * The default intent is the package's launcher intent, the same one a tap on the app icon
     * sends.
     */
    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Intent {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
        // Idling 300 ms runs whatever the splash screen posted with a delay up to that time,
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // This is null when nothing was started yet, which makes the callers' component access
        // fail.
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun firstRunOpensIntroThenLaterRunsOpenLanding() {
        assertTrue(app is IdakApplzication)
        // A fresh session counts as a first-time user, so the first launch routes to the intro.
        assertEquals(IntroActivity::class.java.name, launch().component!!.className)
        val session = SessionManager(app)
        val firstOpen = session.firstOpenDate
        // Clearing the flag is what moves the next launch to the landing screen.
        session.changeFirstTimeUserStatus(false)
        assertEquals(LandingActivity::class.java.name, launch().component!!.className)
        assertFalse(SessionManager(app).isFirstTimeUser)
        // A new SessionManager reads the same first-open date, so changing the first-time status
        // must not reset it.
        assertEquals(firstOpen, SessionManager(app).firstOpenDate)
    }

    @Test
    fun launchMakesTheChannelAndTracksTheLocationOnceAllowed() {
        // The static flag is reset first so the later assertion shows that this launch set it.
        IdakApplzication.mLocationPermissionGranted = false
        val asking = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Without the grants, the splash screen asks for fine location and camera together, in
        // that order.
        assertEquals(listOf(FINE, Manifest.permission.CAMERA), shadowOf(asking).lastRequestedPermission.requestedPermissions.toList())
        val channels = app.getSystemService(android.app.NotificationManager::class.java)
        assertNotNull(channels.getNotificationChannel(NotificationManager.CHANNEL_ID))

        // With both permissions granted and GPS enabled, the second launch can subscribe to
        // location updates.
        shadowOf(app).grantPermissions(FINE, Manifest.permission.CAMERA)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        launch()
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 7.2906; longitude = 80.6337 })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(IdakApplzication.mLocationPermissionGranted)
        // A zero tolerance demands the fix's coordinates be stored exactly as delivered.
        assertEquals(7.2906, IdakApplzication.currentLat, 0.0)
        assertEquals(80.6337, IdakApplzication.currentLng, 0.0)
    }

    @Test
    fun aClosedSplashScreenNoLongerFollowsTheLocation() {
        shadowOf(app).grantPermissions(FINE, Manifest.permission.CAMERA)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The splash screen goes through its whole lifecycle to destroy before any fix arrives.
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup().pause().stop().destroy()
        val lat = IdakApplzication.currentLat
        // The fix is one degree away from the stored latitude, so any update would be detected by
        // the equality below.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat + 1; longitude = 80.6337 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(lat, IdakApplzication.currentLat, 0.0)
    }

    @Test
    fun deepLinkOpensListingWithItsId() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/openListingInfo?listingId=L7"))
        val next = launch(link)
        assertEquals(ListingDetailsActivity::class.java.name, next.component!!.className)
        // The listingId query value is passed on as the "data" extra of the started screen.
        assertEquals("L7", next.getStringExtra("data"))
        val status = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/openListingStatus?listingId=L8")))
        assertEquals(ListingStatusActivity::class.java.name, status.component!!.className)
        assertEquals("L8", status.getStringExtra("data"))
    }

    @Test
    fun linkWithoutAnIdOrToAnotherPathTakesTheNormalRoute() {
        // An empty id, a missing id and an unknown path all fall back to the normal route, which
        // for a fresh first-time session is the intro.
        for (link in listOf("https://www.app.example/openListingInfo?listingId=", "https://www.app.example/openListingStatus",
                "https://www.app.example/other?listingId=L7")) {
            // The link is the assertion message, so a failure names the case that broke.
            assertEquals(link, IntroActivity::class.java.name, launch(Intent(Intent.ACTION_VIEW, Uri.parse(link))).component!!.className)
        }
    }
}

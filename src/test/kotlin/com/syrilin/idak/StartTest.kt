package com.syrilin.idak

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.ui.intro.IntroActivity
import com.syrilin.idak.ui.landing.LandingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.splashscreen.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Intent {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun firstRunOpensIntroThenLaterRunsOpenLanding() {
        assertTrue(app is IdakApplzication)
        assertEquals(IntroActivity::class.java.name, launch().component!!.className)
        val session = SessionManager(app)
        session.changeFirstTimeUserStatus(false)
        assertEquals(LandingActivity::class.java.name, launch().component!!.className)
        assertFalse(SessionManager(app).isFirstTimeUser)
    }

    @Test
    fun deepLinkOpensListingWithItsId() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/openListingInfo?listingId=L7"))
        val next = launch(link)
        assertEquals(ListingDetailsActivity::class.java.name, next.component!!.className)
        assertEquals("L7", next.getStringExtra("data"))
    }
}

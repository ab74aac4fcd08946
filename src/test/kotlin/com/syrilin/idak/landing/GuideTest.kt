/*
 * Starts the landing screen in first-run and later-run states and checks what it layers on top of
 * itself. These are the tagged "Guide" overlay fragment, which shows one highlight per tap and
 * then removes itself, the welcome and search-guide dialogs that end in the search screen, a
 * remote-config banner whose button copies its code to the clipboard, and the review request that
 * starts only once the stored first-open date is nine days old. Review launches are counted
 * through a shadow factory that writes to the file-level launches counter, so the review test
 * resets it first.
 */
package com.syrilin.idak.landing

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.facebook.internal.FacebookInitProvider
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import com.syrilin.idak.R
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.model.RemoteConfigBannerModel
import com.syrilin.idak.ui.landing.OnScreenGuideFragment
import com.syrilin.idak.ui.landing.RemoteConfigDialogFragment
import com.syrilin.idak.ui.search.newDesign.SearchNewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.Date
import com.syrilin.idak.waitUntil
import com.syrilin.idak.texts

/** The first-run guide, the remote-config banner and the review request of the landing screen. */
@RunWith(RobolectricTestRunner::class)
class GuideTest {

    @Test
    fun firstRunShowsTheGuideOnceAndTheSearchTour() {
        val landing = startLanding(firstRun = true)
        assertTrue(waitUntil { landing.supportFragmentManager.findFragmentByTag("Guide") != null })
        // Showing the guide also clears the first-time flag, so a later start does not count as a
        // first run.
        assertFalse(SessionManager(landing).isFirstTimeUser)
        assertTrue(waitUntil { "Welcome To Rentora.example !" in dialogTexts() })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(waitUntil { "Rentora.example Search Guide" in dialogTexts() })
        assertEquals(SearchNewActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
        // Exactly one guide fragment may remain, so the first-run path must add it only once.
        assertEquals(1, landing.supportFragmentManager.fragments.count { it is OnScreenGuideFragment })
    }

    @Test
    fun guideStepsOnEachTapUntilItCloses() {
        val landing = startLanding(firstRun = true)
        assertTrue(waitUntil { landing.supportFragmentManager.findFragmentByTag("Guide")?.view != null })
        val guide = landing.supportFragmentManager.findFragmentByTag("Guide") as OnScreenGuideFragment
        // The menu button's window position is read so the guide's menu highlight can be checked
        // against it: the highlight's top margin must equal the button's y.
        val menu = IntArray(2).also { landing.findViewById<View>(R.id.btnMenu).getLocationInWindow(it) }
        val place = guide.requireView().findViewById<View>(R.id.menuGuide).layoutParams as FrameLayout.LayoutParams
        assertEquals(menu[1], place.topMargin)
        assertTrue(place.leftMargin >= 0)
        // Each tap on the guide root reveals the next highlight in this order, and a fourth tap
        // removes the fragment.
        listOf(R.id.mainCategoryGuide, R.id.subCategoriesGuide, R.id.bottomMenuGuide).forEach {
            guide.requireView().findViewById<View>(R.id.secondRoot).performClick()
            assertEquals(View.VISIBLE, guide.requireView().findViewById<View>(it).visibility)
        }
        guide.requireView().findViewById<View>(R.id.secondRoot).performClick()
        assertTrue(waitUntil { landing.supportFragmentManager.findFragmentByTag("Guide") == null })
    }

    @Test
    fun laterRunShowsANewBannerWhoseCodeCopies() {
        // Android creates the manifest's providers at app start; Robolectric leaves that to the test
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val landing = startLanding()
        assertTrue(waitUntil { landing.supportFragmentManager.findFragmentByTag("remoteConfigFragment") != null })
        // A banner model built in the test, carrying IDAK10, is shown under its own tag, so its
        // button can be clicked whatever the fetched banner holds.
        val copy = RemoteConfigBannerModel("b", "", "IDAK10", "", "copy", 0.5f, "Copy code", "#FFFFFF", "#3F51B5", "#3F51B5")
        RemoteConfigDialogFragment.newInstance(copy).show(landing.supportFragmentManager, "copy")
        assertTrue(waitUntil { landing.supportFragmentManager.findFragmentByTag("copy")?.view != null })
        landing.supportFragmentManager.findFragmentByTag("copy")!!.requireView().findViewById<View>(R.id.btnBanner).performClick()
        val clipboard = landing.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("IDAK10", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    @Config(shadows = [AnsweringReviewManagerFactory::class])
    fun reviewFlowIsLaunchedFromTheNinthDay() {
        // launches is shared by every test in this file, so it is zeroed before counting.
        launches = 0
        startLanding()
        // The condition is true at once, so only the wait itself matters: it lets the first start
        // finish its work before the count is read.
        waitUntil { true }
        assertEquals(0, launches)
        // Backdating the first open by 9 × 24 × 3600 × 1000 ms puts the second start on the ninth
        // day, where the review flow must be requested. The first start launched none.
        SessionManager(RuntimeEnvironment.getApplication()).firstOpenDate = Date(System.currentTimeMillis() - 9L * 24 * 3600 * 1000)
        startLanding()
        assertTrue(waitUntil { launches > 0 })
        // Exactly one launch is allowed for the one start.
        assertEquals(1, launches)
    }

    /**
     * Collects the texts of the latest dialog's window, or an empty list when there is no dialog
     * or window, so waitUntil can poll this before any dialog appears.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) } ?: emptyList()
}

/**
 * Written by the shadow's review manager and read by the review test; it sits at file level so the
 * shadow's static create can reach it.
 */
private var launches = 0

/** Play Core's fake review manager in place of the Play Store's, counting the flows launched. */
@Implements(ReviewManagerFactory::class)
class AnsweringReviewManagerFactory {
    companion object {
        /**
         * Robolectric calls shadow methods as statics, so create must be a JVM static to stand in
         * for ReviewManagerFactory.create.
         */
        @JvmStatic
        @Implementation
        fun create(context: Context): ReviewManager = object : FakeReviewManager(context) {
            // Delegates to the fake's launch and counts each call on the way out.
            override fun launchReviewFlow(activity: Activity, info: ReviewInfo) = super.launchReviewFlow(activity, info).also { launches++ }
        }
    }
}

/*
 * Drives the intro activity page by page through its pager. It checks that each of the four pages
 * starts a video whose URI names a readable raw resource, that back returns one page, and that
 * next on the last page starts the landing activity and finishes the intro. The local helpers
 * share the pager: page finds the current page's fragment view, and tap clicks a view on it and
 * then advances the main looper.
 */
package com.syrilin.idak.intro

import android.net.Uri
import android.os.Looper
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.syrilin.idak.R
import com.syrilin.idak.ui.intro.IntroActivity
import com.syrilin.idak.ui.landing.LandingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView
import java.time.Duration

/** The intro: four pages, each playing its own packaged video; next and back; the last page opens the landing screen. */
@RunWith(RobolectricTestRunner::class)
class IntroTest {

    @Test
    fun pagesPlayTheirVideosAndTheLastOpensLanding() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val pager = intro.findViewById<ViewPager>(R.id.pager)
        fun page() = (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).requireView()
        fun tap(id: Int) {
            page().findViewById<android.view.View>(id).performClick()
            // Half a second of looper time lets the page change and the new page's video start
            // before the next assertion reads them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        val videos = mutableSetOf<Int>()
        for (i in 0..3) {
            assertEquals(i, pager.currentItem)
            val video = shadowOf(page().findViewById<VideoView>(R.id.videoView))
            assertEquals(ShadowVideoView.START, video.currentVideoState)
            // The video URI ends in the numeric resource id, which is resolved back to prove it is
            // a raw resource holding at least one byte.
            val id = Uri.parse(video.videoURIString).lastPathSegment!!.toInt()
            assertEquals("raw", intro.resources.getResourceTypeName(id))
            assertTrue(intro.resources.openRawResource(id).use { it.read() } >= 0)
            videos += id
            // On page index 2 the test steps back to 1 and forward again, so the loop's own tap
            // still moves from 2 to 3.
            if (i == 2) {
                tap(R.id.btnBack)
                assertEquals(1, pager.currentItem)
                tap(R.id.btnNext)
            }
            tap(R.id.btnNext)
        }
        // Four distinct ids prove that no two pages share a video.
        assertEquals(4, videos.size)
        assertEquals(LandingActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
    }
}

/*
 * Runs HomeActivity, the about screen and the FAQ screen against the stub server, with fine
 * location already granted. The tests check that home fills its category and recent lists and
 * hides the progress bar, and that recreation leaves one map and one category fragment. They also
 * check that the FAQ list opens one answer at a time and keeps its size across rotation.
 */
package com.syrilin.idak.landing

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.ui.about.idak.AboutIdakActivity
import com.syrilin.idak.ui.faq.FaqActivity
import com.syrilin.idak.ui.faq.FaqViewModel
import com.syrilin.idak.ui.home.HomeActivity
import com.syrilin.idak.ui.home.HomeCategoriesFragment
import com.syrilin.idak.ui.map.ListingMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.Job
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import com.syrilin.idak.waitUntil
import com.syrilin.idak.texts

/** HomeActivity, started by the host as nothing in the app starts it, and the about and FAQ screens. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {

    @Before
    fun server() {
        // The server is started once and reset before every test, so no test sees data changed by
        // another.
        StubServer.startOnce()
        StubServer.reset()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @Test
    fun homeFillsPropertyCategoriesAndRecentListings() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val categories = home.findViewById<RecyclerView>(R.id.rvPropertyCategories)
        val recent = home.findViewById<RecyclerView>(R.id.rvRecent)
        assertTrue(waitUntil { "Houses" in texts(categories) && "Sea-view apartment in Colombo 3" in texts(recent) })
        assertEquals(View.GONE, home.findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun homeRecreatedHoldsOneMapAndOneCategoryList() {
        // recreate tears the activity down and rebuilds it, so restored fragments and any added
        // again on creation would both be listed. The counts below require exactly one of each.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().recreate()
        waitUntil { true }
        val fragments = home.get().supportFragmentManager.fragments
        assertEquals(1, fragments.count { it is ListingMapFragment })
        assertEquals(1, fragments.count { it is HomeCategoriesFragment })
    }

    @Test
    fun aboutShows() {
        val about = Robolectric.buildActivity(AboutIdakActivity::class.java).setup().get()
        assertEquals("About idak", about.title)
        assertTrue(texts(about.window.decorView).contains(about.getString(R.string.about_idak_text)))
    }

    @Test
    fun faqOpensOneAnswerAtATime() {
        val faq = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val list = faq.findViewById<RecyclerView>(R.id.rvFaqs)
        assertTrue(waitUntil { "How do I post a listing?" in texts(list) })
        fun panel(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        // open and closed poll the expansion layout's height, because expanding and collapsing
        // take time to settle.
        fun open(i: Int) = waitUntil { panel(i).findViewById<View>(R.id.expansionLayout).height > 0 }
        fun closed(i: Int) = waitUntil { panel(i).findViewById<View>(R.id.expansionLayout).height == 0 }
        assertTrue(closed(0) && closed(1))
        (panel(0).findViewById<TextView>(R.id.txtHeader).parent as View).performClick()
        assertTrue(open(0))
        (panel(1).findViewById<TextView>(R.id.txtHeader).parent as View).performClick()
        assertTrue(open(1) && closed(0))
    }

    @Test
    fun faqListsEachQuestionOnceAfterRotation() {
        val controller = Robolectric.buildActivity(FaqActivity::class.java).setup()
        assertTrue(waitUntil { "How do I post a listing?" in texts(controller.get().findViewById(R.id.rvFaqs)) })
        val count = controller.get().findViewById<RecyclerView>(R.id.rvFaqs).adapter!!.itemCount
        val rotated = controller.recreate().get()
        // ViewModelProvider hands the recreated activity the same view model it had before
        // rotation. Its scope's job has one child per running load, so waiting for no children
        // means every load started after rotation has ended before the item count is compared.
        val loads = ViewModelProvider(rotated)[FaqViewModel::class.java].coroutineContext[Job]!!
        assertTrue(waitUntil { loads.children.none() })
        assertEquals(count, rotated.findViewById<RecyclerView>(R.id.rvFaqs).adapter!!.itemCount)
    }
}

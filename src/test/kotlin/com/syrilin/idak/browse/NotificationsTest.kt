/*
 * Checks the notifications sheet for a signed-in user. A listing created through the bound
 * ListingRepo makes the stub server notify its owner, and a notification row is inserted into the
 * local AppDatabase. The sheet is then shown over a bare AppCompatActivity. The test checks the
 * row's relative time and new marker, waits for the stored count to reach 0, and checks that
 * tapping the row starts ListingStatusActivity with the created listing's id.
 */
package com.syrilin.idak.browse

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.browse.Browse.started
import com.syrilin.idak.browse.Browse.bound
import com.syrilin.idak.browse.Browse.row
import com.syrilin.idak.signIn
import com.syrilin.idak.texts
import com.syrilin.idak.waitUntil
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.model.CreateListingAdParamsModel
import com.syrilin.idak.model.NotificationModel
import com.syrilin.idak.repository.ListingRepo
import com.syrilin.idak.ui.myListings.ListingStatusActivity
import com.syrilin.idak.ui.notifications.NotificationDialogFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** The notifications sheet. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
    }

    @Test
    fun sheetListsMyNotificationsClearsTheUnreadCountAndOpensTheListingStatus() {
        // The signed-in user's id becomes the listing's owner, so the notification is addressed to
        // this user.
        val uid = signIn()
        // Saving a listing makes the server notify its owner.
        val id = runBlocking {
            (bound<ListingRepo>().createListingAd(CreateListingAdParamsModel(title = "Garden hose", userId = uid,
                categories = arrayListOf("sc_tools"))) as ResultWrapper.Value).value!!._id
        }
        // The stored count read below must fall to 0 once the sheet is shown.
        val database = bound<AppDatabase>()
        runBlocking { database.notificationDao().insert(NotificationModel(1, 3)) }

        // A bare host is enough, since the sheet only needs a fragment manager to be shown.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        NotificationDialogFragment.newInstance(20).show(host.supportFragmentManager, "notifications")
        // show commits the fragment transaction asynchronously, so its view is waited for before
        // it is read.
        waitUntil { host.supportFragmentManager.findFragmentByTag("notifications")?.view != null }
        val sheet = host.supportFragmentManager.findFragmentByTag("notifications")!!.requireView()
        val item = row(sheet.findViewById<RecyclerView>(R.id.list), "Listing saved")
        // The row's time is given relative to now, ending in "ago".
        assertTrue(texts(item).any { it.endsWith("ago") })
        assertEquals(View.VISIBLE, item.findViewById<View>(R.id.newIndicator).visibility)
        // The wait reads the database, not the view. A null from getAll is not 0, so the wait goes
        // on.
        waitUntil { runBlocking { database.notificationDao().getAll()?.notification_count } == 0 }

        item.findViewById<View>(R.id.itemCard).performClick()
        // started reads the intent the tap asked for; the data extra must be the id of the listing
        // saved above.
        val status = started(host)
        assertEquals(ListingStatusActivity::class.java.name, status.component!!.className)
        assertEquals(id, status.getStringExtra("data"))
    }
}

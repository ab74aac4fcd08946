/*
 * Hands messages and new tokens to the app's messaging service the way the platform does. deliver
 * resolves the service registered for the messaging action, starts it with the extras and waits
 * until it stops itself. message builds a notification bundle whose data field is JSON with a type
 * and a listing id, shown polls the notification manager's shadow for the one titled for an id,
 * and storedCount reads the notification count from the database. The tests check the stored
 * count, the badge signal, each notification's tap target and that a new token is saved for the
 * signed-in user.
 */
package com.syrilin.idak.landing

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.firebase.messaging.FirebaseMessagingService.Companion.ACTION_MESSAGING_EVENT
import com.google.firebase.messaging.FirebaseMessagingService.Companion.EXTRA_NEW_TOKEN
import com.google.firebase.messaging.RemoteMessage
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.common.ResultWrapper
import com.syrilin.idak.db.AppDatabase
import com.syrilin.idak.fcm.FirebaseMessagingService
import com.syrilin.idak.model.User
import com.syrilin.idak.repository.UserRepo
import com.syrilin.idak.ui.landing.LandingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.myListings.ListingStatusActivity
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
import stubserver.StubServer
import com.syrilin.idak.waitUntil
import com.syrilin.idak.signIn

/** Push messages and new tokens handed to the app's messaging service as the host does. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app = RuntimeEnvironment.getApplication() as IdakApplzication
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Starts the service registered for the messaging action with [extras] and waits until it has handled them. */
    private fun deliver(extras: Bundle) {
        val intent = Intent(ACTION_MESSAGING_EVENT).setPackage(app.packageName).putExtras(extras)
        // single() fails if no service or several services answer the action, so the manifest must
        // register exactly one, and it must be the app's own.
        val name = app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name
        assertEquals(FirebaseMessagingService::class.java.name, name)
        // startCommand passes flags 0 and start id 1, and the service is then expected to stop
        // itself once it has handled the message.
        val service = Robolectric.buildService(FirebaseMessagingService::class.java, intent).create().startCommand(0, 1).get()
        assertTrue(waitUntil { shadowOf(service).isStoppedBySelf })
    }

    /**
     * The id defaults to the type, so a title reads "Title Listing_Info"; the listing id becomes
     * "L-" plus the id, as in "L-lst_1003".
     */
    private fun message(type: String, id: String = type) = bundleOf(RemoteMessage.KEY_TITLE to "Title $id", RemoteMessage.KEY_BODY to "Body",
        "data" to """{"notificationType":"$type","listing_id":"L-$id"}""")

    /** The notification titled for [id] (posted once the service and any thread it started are done). */
    private fun shown(id: String): Notification {
        assertTrue(waitUntil { notifications.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "Title $id" } })
        // single requires exactly one notification per title, so a repeated post with the same
        // title fails here.
        return notifications.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "Title $id" }
    }

    /**
     * Null when no count row exists yet.
     */
    private fun storedCount() = runBlocking { app.kodein.direct.instance<AppDatabase>().notificationDao().getAll()?.notification_count }

    @Test
    fun listingMessageCountsSignalsTheBadgeAndOpensTheListing() {
        var signalled = false
        // observeForever needs no lifecycle owner, and signalled keeps the last value posted.
        IdakApplzication.getNotificationObservable().observeForever { signalled = it }
        deliver(message("Listing_Info"))
        // One listing message raises the stored count to 1.
        assertEquals(1, storedCount())
        assertTrue(waitUntil { signalled })
        // The saved intent behind the content intent shows what a tap would start: listing
        // details, with the listing id in "data".
        val tap = shadowOf(shown("Listing_Info").contentIntent).savedIntent
        assertEquals(ListingDetailsActivity::class.java.name, tap.component!!.className)
        assertEquals("L-Listing_Info", tap.getStringExtra("data"))
    }

    @Test
    fun statusAndOtherTypesOpenTheStatusOrLandingScreenAndRaiseTheCount() {
        deliver(message("Listing_Status"))
        deliver(message("Promotion"))
        // Each of the two messages of other types raises the count by one.
        assertEquals(2, storedCount())
        val status = shadowOf(shown("Listing_Status").contentIntent).savedIntent
        assertEquals(ListingStatusActivity::class.java.name, status.component!!.className)
        assertEquals("L-Listing_Status", status.getStringExtra("data"))
        assertEquals(LandingActivity::class.java.name, shadowOf(shown("Promotion").contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun dataThatIsNoNotificationJsonShowsAPlainNotification() {
        // This bundle has no JSON "data" field, so the notification opens landing; its title
        // "Title text" lets shown("text") find it.
        deliver(bundleOf(RemoteMessage.KEY_TITLE to "Title text", RemoteMessage.KEY_BODY to "Body", "text" to "Hello"))
        assertEquals(LandingActivity::class.java.name, shadowOf(shown("text").contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun eachNotificationOpensItsOwnTarget() {
        val ids = listOf("lst_1003", "lst_1008", "plain_1", "plain_2")
        // All four notifications are posted before any is tapped, so each content intent must
        // still carry its own extras. Listing ones yield "L-" plus the id, and the others carry no
        // data extra.
        val posted = ids.map { deliver(message(if (it.startsWith("lst")) "Listing_Info" else "Promotion", it)); shown(it) }
        ids.zip(posted).forEach { (id, notification) ->
            notification.contentIntent.send()
            assertEquals(if (id.startsWith("lst")) "L-$id" else null, shadowOf(app).nextStartedActivity.getStringExtra("data"))
        }
    }

    @Test
    fun newTokenGoesToTheBackendWhenSignedIn() {
        // The token is saved through the backend, so the stub server must be running and reset.
        StubServer.startOnce()
        StubServer.reset()
        val uid = signIn()
        val users = app.kodein.direct.instance<UserRepo>()
        // A saved user record gives the token update a user to land on, and the test reads it back
        // through the same repository.
        runBlocking { users.saveUser(User(uid, "Pat")) }
        deliver(bundleOf(EXTRA_NEW_TOKEN to "token-1"))
        val user = runBlocking { users.getUser(uid) } as ResultWrapper.Value
        assertEquals("token-1", user.value!!.firebaseToken)
    }
}

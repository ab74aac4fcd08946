package com.syrilin.idak.landing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.ui.landing.LandingActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubserver.StubServer
import java.time.Duration
import java.util.UUID

/**
 * Opens the landing screen as the launcher does, the backend replacement serving its seed: a later run
 * unless [firstRun]; signed in as a new account when [signedIn]. Frames follow the clock as a display's
 * do (the first run's guide loops its arrows until tapped).
 */
internal fun startLanding(firstRun: Boolean = false, signedIn: Boolean = false): LandingActivity {
    StubServer.startOnce()
    StubServer.reset()
    ShadowChoreographer.setPaused(true)
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
    SessionManager(app).changeFirstTimeUserStatus(firstRun)
    FirebaseAuth.getInstance().signOut()
    if (signedIn) FirebaseAuth.getInstance().createUserWithEmailAndPassword("u${UUID.randomUUID()}@example.com", "secret1")
    return Robolectric.buildActivity(LandingActivity::class.java).setup().get()
}

/** Pumps the main looper, with real waits for the server calls on IO threads, until [done] holds (10 s at most). */
internal fun pumpUntil(done: () -> Boolean): Boolean {
    repeat(200) {
        if (done()) return true
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
    return done()
}

/** The texts shown under [view]. */
internal fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    else -> emptyList()
}

/** Taps the view with [id] and gives the screen it started, if any. */
internal fun Activity.tap(id: Int): Intent? {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return shadowOf(this).nextStartedActivity
}

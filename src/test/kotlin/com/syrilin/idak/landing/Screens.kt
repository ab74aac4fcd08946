package com.syrilin.idak.landing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.syrilin.idak.R
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.signIn
import com.syrilin.idak.ui.landing.LandingActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import stubserver.StubServer
import java.time.Duration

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
    if (signedIn) signIn()
    return Robolectric.buildActivity(LandingActivity::class.java).setup().get()
}

/** Taps the view with [id] and gives the screen it started, if any. */
internal fun Activity.tap(id: Int): Intent? {
    findViewById<View>(id).performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    return shadowOf(this).nextStartedActivity
}

/** Whether each label of the main categories [list] (selected: black, others: white) reads on its card. */
internal fun readable(list: RecyclerView) = (0 until list.childCount).all {
    val label = list.getChildAt(it).findViewById<TextView>(R.id.titleTextView).currentTextColor
    ColorUtils.calculateContrast(label, (list.parent as CardView).cardBackgroundColor.defaultColor) >= 4.5
}

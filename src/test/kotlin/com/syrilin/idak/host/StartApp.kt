package com.syrilin.idak.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrilin.idak.ui.intro.IntroActivity
import org.junit.Test
import stubserver.StubServer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The app's start, with Robolectric as its Android host (README: the start command). Robolectric creates the
 * Application from the manifest; this launches the launcher activity as Android would, lets it run, follows each
 * activity it starts, prints each screen with its visible texts and saves a PNG of the last one under target/.
 * It opens the app twice, as a person would: the first run (intro) and a later run (landing screen).
 * Not a test: the default test run leaves out this package.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        StubServer.startOnce()
        // Frames come with the clock, as a display's vsync does: the first run's guide loops its arrows until
        // tapped, and unpaused frames would let an idle chase that loop forever.
        ShadowChoreographer.setPaused(true)
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.CAMERA
        )
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var last: Activity? = null
        // the first run, then the app opened again (a later run)
        for (run in listOf("first run", "later run")) {
            println("== $run")
            var intent: Intent? = launch
            var steps = 0
            while (intent?.component != null && steps++ < 5) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent!!.component!!.className) as Class<out Activity>
                val activity = Robolectric.buildActivity(cls, intent).setup().get()
                settle()
                println("== screen: ${cls.simpleName}")
                texts(activity.window.decorView).forEach { println("   $it") }
                last = activity
                intent = nextScreen(activity) ?: if (activity is IntroActivity) tapThrough(activity, "Next") else null
            }
        }
        last?.let { save(it) }
    }

    /** The next screen the activity started; the permission dialogs are answered "allow" at the start. */
    private fun nextScreen(activity: Activity): Intent? {
        var next = shadowOf(activity).nextStartedActivity
        while (next != null && next.component == null) next = shadowOf(activity).nextStartedActivity
        return next
    }

    /** Taps the shown button with this label (the intro's "Next"), as a person would, until the screen starts another one. */
    private fun tapThrough(activity: Activity, label: String): Intent? {
        repeat(10) {
            val button = shown(activity.window.decorView).firstOrNull { it is TextView && it.text.toString() == label }
                ?: return null
            println("   (tap \"$label\")")
            var target: View = button
            while (!target.isClickable && target.parent is View) target = target.parent as View
            target.performClick()
            settle()
            nextScreen(activity)?.let { return it }
        }
        return null
    }

    private fun shown(view: View): List<View> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> listOf(view)
    }

    private fun settle() {
        // real time for the background work (server calls), looper time for the main thread
        repeat(10) {
            Thread.sleep(150)
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        }
    }

    private fun texts(view: View): List<String> =
        shown(view).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }

    private fun save(activity: Activity) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/last-screen.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== saved ${file.absolutePath}")
    }
}

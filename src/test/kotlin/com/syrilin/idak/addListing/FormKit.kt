package com.syrilin.idak.addListing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** Small helpers shared by the listing-form tests. */
object FormKit {

    /** Starts [screen] with the extras that its caller puts. */
    fun <T : Activity> start(screen: Class<T>, extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(screen, Intent(RuntimeEnvironment.getApplication(), screen).apply(extras)).setup().get()

    /** The form as CategoryClickHandler opens it for a main category. */
    fun openForm(mainId: String, name: String) =
        start(AddListingActivity::class.java) { putExtra("data", mainId); putExtra("title1", name) }

    /** Signs a fresh account in through the Firebase Auth stand-in and gives its uid. */
    fun signIn(): String {
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("u${UUID.randomUUID()}@test.lk", "secret1")
        return auth.currentUser!!.uid
    }

    /** Pumps the main looper until [done] holds (server calls run on IO threads). */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(25)
        }
    }

    /** The view of row [position] of [list], laid out on a phone-sized area first. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A small PNG in the app's files, as a picked photo. */
    fun photo(): Uri {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "pick-${UUID.randomUUID()}.png")
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Waits until [from] starts [screen] and gives that Intent (earlier starts are passed over). */
    fun started(from: Activity, screen: Class<*>): Intent {
        var found: Intent? = null
        waitUntil("${screen.simpleName} to start") {
            found = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
            found != null
        }
        return found!!
    }

    /** Reads the backend replacement directly, as a check of what the app stored there. */
    fun server(path: String, postBody: String? = null): JsonElement {
        val c = URL("http://127.0.0.1:8765/$path").openConnection() as HttpURLConnection
        if (postBody != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(postBody.toByteArray()) }
        }
        return c.inputStream.reader().use { JsonParser.parseReader(it) }
    }

    /**
     * Taps [rowId] on [form], checks that it starts [screen] for a result, and hands back [result]
     * as that screen does when it finishes with RESULT_OK. Gives the Intent the form sent.
     */
    fun answer(form: Activity, rowId: Int, screen: Class<*>, result: Intent): Intent {
        form.findViewById<View>(rowId).performClick()
        val started = shadowOf(form).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, result)
        return started.intent
    }
}

package com.syrilin.idak

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.UUID

/* Steps shared by the tests of every area. */

const val PASSWORD = "secret1"

/**
 * Pumps the main looper, its clock moving on as a device's does, until [done] holds; server calls finish on IO
 * threads, so real time passes too. The bound is wide for a loaded machine. Gives true, for `assertTrue`.
 */
fun waitUntil(what: String = "the condition", done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return true
        if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
        Thread.sleep(20)
    }
}

fun newEmail() = "u${UUID.randomUUID().toString().take(8)}@example.com"

/** Creates an e-mail account with the Firebase Auth stand-in, which signs it in; gives its uid. */
fun signIn(email: String = newEmail()): String {
    FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD)
    return FirebaseAuth.getInstance().currentUser!!.uid
}

/** The texts of the shown text views under [view] (of all of them when not [shownOnly]: a snackbar on its way in). */
fun texts(view: View, shownOnly: Boolean = true): List<String> = when {
    shownOnly && !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it), shownOnly) }
    view is TextView -> listOf(view.text.toString())
    else -> emptyList()
}

/** Starts the screen that [from] started for a result, runs [act] on it and hands its result back. */
fun answer(from: Activity, act: (Activity) -> Unit = {}) {
    var request = shadowOf(from).nextStartedActivityForResult.intent
    while (request.component == null) request = shadowOf(from).nextStartedActivityForResult.intent
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(request.component!!.className) as Class<Activity>
    val screen = Robolectric.buildActivity(type, request).setup().get()
    act(screen)
    waitUntil { screen.isFinishing }
    shadowOf(from).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    waitUntil { true }
}

/** A small picture in the app's files, as a gallery or camera would give it. */
fun picture(name: String = "pick-${UUID.randomUUID()}.png"): Uri {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    file.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

/** Calls the backend replacement directly (a POST of [body] when given), as a check of what the app stored there. */
fun backend(path: String, body: String? = null): String {
    val c = URL("http://127.0.0.1:8765/$path").openConnection() as HttpURLConnection
    if (body != null) {
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toByteArray()) }
    }
    val ok = c.responseCode in 200..299
    val text = (if (ok) c.inputStream else c.errorStream).bufferedReader().readText()
    check(ok) { "$path: ${c.responseCode} $text" }
    return text
}

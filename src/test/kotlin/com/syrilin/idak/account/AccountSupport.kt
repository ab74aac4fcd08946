package com.syrilin.idak.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** Shared steps of the sign-in, my-listings and checkout tests. */
object AccountSupport {
    const val PASSWORD = "secret1"

    /** Starts the backend replacement with its seed and signs everyone out. */
    fun freshBackend() {
        StubServer.startOnce()
        StubServer.reset()
        FirebaseAuth.getInstance().signOut()
    }

    /** Pumps the main looper until [done] holds; server calls finish on other threads, so real time passes too. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun newEmail() = "u${UUID.randomUUID().toString().take(8)}@example.com"

    /** Creates an e-mail account with the Firebase Auth stand-in, which signs it in; gives its uid. */
    fun signedInUser(email: String = newEmail()): String {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD)
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    /** Texts of the shown views of [activity], toasts and snackbars included. */
    fun texts(activity: Activity): List<String> {
        fun walk(v: View): List<String> = when {
            !v.isShown -> emptyList()
            v is ViewGroup -> (0 until v.childCount).flatMap { walk(v.getChildAt(it)) }
            v is TextView -> listOf(v.text.toString())
            else -> emptyList()
        }
        return walk(activity.window.decorView)
    }

    fun get(path: String): String = call("GET", path, null)

    fun post(path: String, body: JSONObject): JSONObject = JSONObject(call("POST", path, body.toString()))

    /**
     * Puts a listing of [uid] on the backend (PendingPayment, in [categories]); when [bought], its listing
     * fee is paid with the free-listing coupon, which needs no payment. Gives its id.
     */
    fun listingOf(uid: String, bought: Boolean, vararg categories: String = arrayOf("sc_apartment")): String {
        val id = post("listings", JSONObject().put("userId", uid).put("title", "My flat ${UUID.randomUUID()}")
            .put("categories", JSONArray(categories.toList()))).getString("_id")
        if (bought) {
            val pay = post("payment/init", JSONObject().put("listingId", id).put("firebaseId", uid).put("amount", 0)
                .put("couponCode", "FREELIST").put("rateCardIds", JSONArray(listOf("rc_buy_30"))))
            post("payment/complete", JSONObject().put("paymentRequestId", pay.getString("_id")).put("listingId", id))
        }
        return id
    }

    private fun call(method: String, path: String, body: String?): String {
        val c = URL("http://127.0.0.1:8765/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val ok = c.responseCode in 200..299
        val text = (if (ok) c.inputStream else c.errorStream).bufferedReader().readText()
        check(ok) { "$method $path: ${c.responseCode} $text" }
        return text
    }
}

// Stand-in for Firebase Cloud Messaging's message (com.google.firebase.messaging): no push arrives
// from Google's servers here (no network), so a test or the host builds one from a Bundle and hands
// it to the app's FirebaseMessagingService (see FirebaseMessagingService.ACTION_MESSAGING_EVENT).
package com.google.firebase.messaging

import android.os.Bundle

/**
 * A push read from [bundle]: [KEY_TITLE] and [KEY_BODY] make its [notification]; every other string
 * entry whose key does not start with "gcm." or "google." is its [data].
 */
class RemoteMessage(bundle: Bundle) {

    val data: Map<String, String> = bundle.keySet()
        .filter { !it.startsWith("gcm.") && !it.startsWith("google.") }
        .mapNotNull { key -> bundle.getString(key)?.let { key to it } }
        .toMap()

    val notification: Notification? = bundle.getString(KEY_TITLE).let { title ->
        val body = bundle.getString(KEY_BODY)
        if (title == null && body == null) null else Notification(title, body)
    }

    class Notification internal constructor(val title: String?, val body: String?)

    companion object {
        const val KEY_TITLE = "gcm.notification.title"
        const val KEY_BODY = "gcm.notification.body"
    }
}

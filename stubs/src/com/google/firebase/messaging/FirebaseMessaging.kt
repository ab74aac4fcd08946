// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the SDK registers topics
// with Google's servers, and there is no network here. Subscribed topics are kept in the app's
// filesDir (firebase_messaging.json).
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.LocalStandInFiles
import org.json.JSONArray
import org.json.JSONObject

/**
 * Records topic subscriptions on this machine; a push for a topic is delivered to the app's
 * [FirebaseMessagingService] by whoever sends it (a test or the host).
 */
class FirebaseMessaging private constructor() {

    private val state: JSONObject by lazy {
        LocalStandInFiles.readJson(FILE) ?: JSONObject().put("topics", JSONArray())
    }

    /** No token is fetched in the background here, so the flag changes nothing. */
    var isAutoInitEnabled = true

    /**
     * Adds [topic] to the stored subscriptions. A name the service would not take (empty, or with
     * characters outside letters, digits and -_.~%) fails the task.
     */
    @Synchronized
    fun subscribeToTopic(topic: String): Task<Void> {
        if (!TOPIC_NAME.matches(topic)) {
            return Tasks.forException(IllegalArgumentException("Invalid topic name: $topic"))
        }
        val topics = state.getJSONArray("topics")
        if ((0 until topics.length()).none { topics.getString(it) == topic }) {
            topics.put(topic)
            LocalStandInFiles.writeJson(FILE, state)
        }
        return Tasks.forResult(null)
    }

    companion object {
        private const val FILE = "firebase_messaging.json"
        private val TOPIC_NAME = Regex("[a-zA-Z0-9-_.~%]{1,900}")
        private val shared by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}

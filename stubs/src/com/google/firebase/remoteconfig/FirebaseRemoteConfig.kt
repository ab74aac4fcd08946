// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): the SDK is not served here
// and its server cannot be reached. "Fetching" reads the values from the raw resource
// firebase_remote_config.json packaged from stubs/res/raw; activated values are kept in the app's
// filesDir, so they are there on the next launch before any fetch, as the SDK's are.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.LocalStandInFiles
import org.json.JSONObject

/**
 * Gives the activated values; a key that was never activated reads as 0 or "".
 */
class FirebaseRemoteConfig private constructor() {

    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var fetched: Map<String, String>? = null
    private var lastFetchMillis = 0L
    private val active: JSONObject by lazy { LocalStandInFiles.readJson(ACTIVE_FILE) ?: JSONObject() }

    @Synchronized
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult<Void>(null)
    }

    /**
     * Reads the values again once the minimum fetch interval has passed, then activates them. The
     * result is true when the activated values changed.
     */
    @Synchronized
    fun fetchAndActivate(): Task<Boolean> {
        val now = System.currentTimeMillis()
        if (fetched == null || now - lastFetchMillis >= settings.minimumFetchIntervalInSeconds * 1000) {
            val text = LocalStandInFiles.openRaw(VALUES_RAW)?.bufferedReader()?.use { it.readText() }
                ?: return Tasks.forException(IllegalStateException("No raw resource $VALUES_RAW to fetch from"))
            // Each value is kept as text, as the server sends it; a JSON object becomes its JSON text.
            val json = JSONObject(text)
            fetched = json.keys().asSequence().associateWith { json.get(it).toString() }
            lastFetchMillis = now
        }
        val values = fetched!!
        if (values == active.keys().asSequence().associateWith { active.getString(it) }) return Tasks.forResult(false)
        active.keys().asSequence().toList().forEach { active.remove(it) }
        values.forEach { (key, value) -> active.put(key, value) }
        LocalStandInFiles.writeJson(ACTIVE_FILE, active)
        return Tasks.forResult(true)
    }

    @Synchronized
    fun getLong(key: String): Long = active.optString(key).trim().toLongOrNull() ?: 0L

    @Synchronized
    fun getString(key: String): String = active.optString(key)

    companion object {
        private const val VALUES_RAW = "firebase_remote_config"
        private const val ACTIVE_FILE = "firebase_remote_config_active.json"
        private var shared: FirebaseRemoteConfig? = null
        private var sharedApp: Any? = null

        /** One instance per running app, as a process of the app has one: a new app starts from its own files. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig {
            val app = LocalStandInFiles.context
            if (app !== sharedApp) {
                shared = FirebaseRemoteConfig()
                sharedApp = app
            }
            return shared!!
        }
    }
}

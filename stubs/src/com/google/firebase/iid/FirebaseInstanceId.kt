// Stand-in for Firebase Instance ID (com.google.firebase.iid): the SDK has Google's servers issue the
// token, and there is no network here. The token is made once per installation and kept in the app's
// filesDir (firebase_iid.json), so every launch gives the same one until the app's data goes.
package com.google.firebase.iid

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.LocalStandInFiles
import com.google.firebase.messaging.FirebaseMessagingService
import org.json.JSONObject
import java.security.SecureRandom

/**
 * Gives this installation's messaging token; the first call makes and stores it, and hands the new
 * token to the app's messaging service as the SDK does.
 */
class FirebaseInstanceId private constructor() {

    private val result: InstanceIdResult by lazy { loadOrCreate() }

    /** Completes at once with the stored token. */
    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(result)

    private fun loadOrCreate(): InstanceIdResult {
        LocalStandInFiles.readJson(FILE)?.let { return InstanceIdResult(it.getString("token")) }
        val created = InstanceIdResult("${randomString(16)}:${randomString(96)}")
        LocalStandInFiles.writeJson(FILE, JSONObject().put("token", created.token))
        FirebaseMessagingService.deliverNewToken(LocalStandInFiles.context, created.token)
        return created
    }

    private fun randomString(bytes: Int) = ByteArray(bytes).also { SecureRandom().nextBytes(it) }
        .let { Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }

    companion object {
        private const val FILE = "firebase_iid.json"
        private val shared by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = shared
    }
}

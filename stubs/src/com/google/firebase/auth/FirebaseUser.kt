// Stand-in for the signed-in user of Firebase Authentication (com.google.firebase.auth): the SDK is
// not served here. The profile is read from and written to the local account store of FirebaseAuth.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * One account of the local store; its profile values are read from the store on each access.
 */
class FirebaseUser internal constructor(private val auth: FirebaseAuth, val uid: String) {

    val email: String? get() = auth.account(uid).str("email")
    val displayName: String? get() = auth.account(uid).str("displayName")
    val photoUrl: Uri? get() = auth.account(uid).str("photoUrl")?.let { Uri.parse(it) }
    val phoneNumber: String? get() = auth.account(uid).str("phoneNumber")

    /**
     * Applies only the fields that were set on the request's builder; a field set to null clears it.
     */
    fun updateProfile(request: UserProfileChangeRequest): Task<Void> {
        synchronized(auth) {
            val account = auth.account(uid)
            if (request.displayNameSet) account.put("displayName", request.displayName)
            if (request.photoUriSet) account.put("photoUrl", request.photoUri?.toString())
            auth.save()
        }
        return Tasks.forResult<Void>(null)
    }

    /**
     * A local token naming this account. [forceRefresh] issues a new one; otherwise the last one
     * issued is given again.
     */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        val token = synchronized(auth) {
            val account = auth.account(uid)
            account.str("idToken")?.takeIf { !forceRefresh } ?: "$uid.${System.currentTimeMillis()}.${UUID.randomUUID()}"
                .also { account.put("idToken", it); auth.save() }
        }
        return Tasks.forResult(GetTokenResult(token))
    }
}

/**
 * Holds an ID token issued by [FirebaseUser.getIdToken].
 */
class GetTokenResult internal constructor(val token: String?)

/**
 * Profile changes for [FirebaseUser.updateProfile].
 */
class UserProfileChangeRequest private constructor(
    internal val displayName: String?,
    internal val displayNameSet: Boolean,
    internal val photoUri: Uri?,
    internal val photoUriSet: Boolean
) {
    class Builder {
        private var displayName: String? = null
        private var displayNameSet = false
        private var photoUri: Uri? = null
        private var photoUriSet = false

        fun setDisplayName(displayName: String?) = apply { this.displayName = displayName; displayNameSet = true }

        fun setPhotoUri(photoUri: Uri?) = apply { this.photoUri = photoUri; photoUriSet = true }

        fun build() = UserProfileChangeRequest(displayName, displayNameSet, photoUri, photoUriSet)
    }
}

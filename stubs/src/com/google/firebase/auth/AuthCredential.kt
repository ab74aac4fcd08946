// Stand-in for the provider credentials of Firebase Authentication (com.google.firebase.auth): the
// SDK is not served here. A credential carries the provider's token to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth

/**
 * A provider's proof of sign-in: the provider id and the token it issued.
 */
class AuthCredential internal constructor(internal val provider: String, internal val token: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential("google.com", idToken ?: accessToken)
}

object FacebookAuthProvider {
    @JvmStatic
    fun getCredential(accessToken: String) = AuthCredential("facebook.com", accessToken)
}

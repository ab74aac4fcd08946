// Stand-in for GoogleSignInClient of play-services-auth: Google Sign-In runs inside Google Play
// services, which is absent here, so the library is not on the class path.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent

/**
 * Starts a sign-in with the given options.
 */
class GoogleSignInClient internal constructor(
    private val context: Context,
    private val options: GoogleSignInOptions
) {
    /** Opens [LocalSignInActivity], told whether an ID token and the e-mail were requested. */
    val signInIntent: Intent
        get() = Intent(context, LocalSignInActivity::class.java)
            .putExtra(LocalSignInActivity.EXTRA_ID_TOKEN_REQUESTED, options.isIdTokenRequested)
            .putExtra(LocalSignInActivity.EXTRA_EMAIL_REQUESTED, options.scopes.any { it.scopeUri == "email" })
}

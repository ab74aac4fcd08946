// Stand-in for GoogleSignIn of play-services-auth: Google Sign-In runs inside Google Play services,
// which is absent here, so the library is not on the class path. GoogleSignInOptions and
// GoogleSignInAccount are served by play-services-base and used as they are.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Entry point to Google Sign-In.
 */
object GoogleSignIn {

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    /**
     * Reads the account from the result of the sign-in Intent; fails with an ApiException when the
     * sign-in was cancelled or gave no account.
     */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val account = data?.getParcelableExtra<GoogleSignInAccount>(LocalSignInActivity.EXTRA_ACCOUNT)
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.CANCELED)))
        return Tasks.forResult(account)
    }
}

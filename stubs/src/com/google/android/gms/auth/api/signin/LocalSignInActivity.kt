// Stand-in for the sign-in screen of Google Play services, which is absent here. It signs in a local
// account, DEFAULT_EMAIL, at once, without a screen.
// Its ID token is an unsigned JWT whose sub, email and name claims give the account, as Google's
// ID tokens do; the FirebaseAuth stand-in reads them through GoogleAuthProvider.getCredential.
// Needs a manifest entry.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import com.google.android.gms.common.api.Scope
import org.json.JSONObject
import java.util.UUID

/**
 * Returns RESULT_OK with a GoogleSignInAccount under [EXTRA_ACCOUNT].
 */
class LocalSignInActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = DEFAULT_EMAIL
        val id = UUID.nameUUIDFromBytes(email.toByteArray()).toString()
        val name = email.substringBefore('@')
        val claims = JSONObject().put("sub", id).put("email", email).put("name", name)
        val idToken = listOf(JSONObject().put("alg", "none"), claims).joinToString(".", postfix = ".") {
            Base64.encodeToString(it.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
        // The served class makes accounts only through this factory:
        // (id, idToken, email, displayName, givenName, familyName, photoUrl, expiry s, obfuscated id, scopes).
        val account = GoogleSignInAccount.zaa(
            id,
            if (intent.getBooleanExtra(EXTRA_ID_TOKEN_REQUESTED, false)) idToken else null,
            if (intent.getBooleanExtra(EXTRA_EMAIL_REQUESTED, false)) email else null,
            name,
            null,
            null,
            null,
            System.currentTimeMillis() / 1000 + 3600,
            id,
            HashSet<Scope>()
        )
        setResult(RESULT_OK, Intent().putExtra(EXTRA_ACCOUNT, account))
        finish()
    }

    companion object {
        const val DEFAULT_EMAIL = "local.user@localhost"
        internal const val EXTRA_ACCOUNT = "googleSignInAccount"
        internal const val EXTRA_ID_TOKEN_REQUESTED = "idTokenRequested"
        internal const val EXTRA_EMAIL_REQUESTED = "emailRequested"
    }
}

// Stand-in for the Facebook SDK (facebook-core/facebook-login), which is not on the class path here:
// its host, the Facebook app and servers, is absent, so logins complete with a local account.
// It logs the local user DEFAULT_USER_ID in at once, without a screen; the token is an unsigned JWT
// whose sub, email and name claims give that user, which the FirebaseAuth stand-in reads as the
// profile Facebook would give it. Needs a manifest entry.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import org.json.JSONObject

/**
 * Returns RESULT_OK with the access token under [EXTRA_ACCESS_TOKEN].
 */
class LocalLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val claims = JSONObject().put("sub", DEFAULT_USER_ID).put("email", DEFAULT_EMAIL).put("name", DEFAULT_NAME)
        val token = listOf(JSONObject().put("alg", "none"), claims).joinToString(".", postfix = ".") {
            Base64.encodeToString(it.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        }
        setResult(RESULT_OK, Intent().putExtra(EXTRA_ACCESS_TOKEN, token))
        finish()
    }

    companion object {
        const val DEFAULT_USER_ID = "local-user"
        const val DEFAULT_EMAIL = "local-user@localhost"
        const val DEFAULT_NAME = "Local User"
        internal const val EXTRA_ACCESS_TOKEN = "accessToken"
    }
}

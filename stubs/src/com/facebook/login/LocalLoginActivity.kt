// Stand-in for the Facebook SDK (facebook-core/facebook-login), which is not on the class path here:
// its host, the Facebook app and servers, is absent, so logins complete with a local account.
// It logs a local user in at once, without a screen: the user id comes from the extra EXTRA_USER_ID,
// else DEFAULT_USER_ID, and the token is "facebook:" + that id. Needs a manifest entry.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Returns RESULT_OK with the access token under [EXTRA_ACCESS_TOKEN].
 */
class LocalLoginActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userId = intent.getStringExtra(EXTRA_USER_ID) ?: DEFAULT_USER_ID
        setResult(RESULT_OK, Intent().putExtra(EXTRA_ACCESS_TOKEN, "facebook:$userId"))
        finish()
    }

    companion object {
        const val EXTRA_USER_ID = "userId"
        const val DEFAULT_USER_ID = "local-user"
        internal const val EXTRA_ACCESS_TOKEN = "accessToken"
    }
}

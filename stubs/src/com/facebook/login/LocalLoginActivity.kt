// Stand-in for the Facebook SDK (facebook-core/facebook-login), which is not on the class path here:
// its host, the Facebook app and servers, is absent, so logins complete with a local account.
// It logs the local user DEFAULT_USER_ID in at once, without a screen; the token is "facebook:" + that
// id. Needs a manifest entry.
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
        setResult(RESULT_OK, Intent().putExtra(EXTRA_ACCESS_TOKEN, "facebook:$DEFAULT_USER_ID"))
        finish()
    }

    companion object {
        const val DEFAULT_USER_ID = "local-user"
        internal const val EXTRA_ACCESS_TOKEN = "accessToken"
    }
}

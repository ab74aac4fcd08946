// Stand-in for the Facebook SDK (facebook-core/facebook-login), which is not on the class path here:
// its host, the Facebook app and servers, is absent, so logins complete with a local account.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl

/**
 * Runs logins through [LocalLoginActivity]; their results come back through the activity's
 * onActivityResult and a CallbackManager.
 */
class LoginManager private constructor() {

    /**
     * Opens the login screen. A local login grants every permission asked for, so [permissions] are
     * not checked.
     */
    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        activity.startActivityForResult(Intent(activity, LocalLoginActivity::class.java), LOGIN_REQUEST_CODE)
    }

    /** Sends the results of logins that reach [callbackManager] to [callback]. */
    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        val manager = callbackManager as? CallbackManagerImpl
            ?: throw FacebookException("Unexpected CallbackManager, please use the provided Factory.")
        manager.register(LOGIN_REQUEST_CODE) { resultCode, data ->
            val token = data?.getStringExtra(LocalLoginActivity.EXTRA_ACCESS_TOKEN)
            when {
                resultCode == Activity.RESULT_CANCELED -> callback.onCancel()
                token == null -> callback.onError(FacebookException("The login returned no access token"))
                else -> callback.onSuccess(LoginResult(AccessToken(token)))
            }
        }
    }

    /** A local login keeps no session between logins, so there is none to end. */
    fun logOut() {}

    companion object {
        /** Fits in the 16 bits that FragmentActivity allows. */
        const val LOGIN_REQUEST_CODE = 0xFB00

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}

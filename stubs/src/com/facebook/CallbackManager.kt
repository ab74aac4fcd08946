// Stand-in for the Facebook SDK (facebook-core/facebook-login), which is not on the class path here:
// its host, the Facebook app and servers, is absent, so logins complete with a local account.
package com.facebook

import android.content.Intent
import com.facebook.internal.CallbackManagerImpl

/**
 * Hands the activity results of SDK screens to the callbacks registered for them.
 */
interface CallbackManager {
    /** Returns whether a callback was registered for [requestCode] and got the result. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

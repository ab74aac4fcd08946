// Stand-in for the Facebook SDK (facebook-core/facebook-login), which is not on the class path here:
// its host, the Facebook app and servers, is absent, so logins complete with a local account.
package com.facebook

import android.content.Context
import com.facebook.internal.FacebookInitProvider
import java.io.File

/**
 * The SDK's shared state. [FacebookInitProvider] initialises it when the app starts.
 */
object FacebookSdk {
    private var appContext: Context? = null

    internal fun initialize(context: Context) {
        appContext = context.applicationContext
    }

    @JvmStatic
    fun getApplicationContext(): Context =
        appContext ?: throw FacebookException("The SDK has not been initialized: FacebookInitProvider is not registered")

    /** The app's cache directory. */
    @JvmStatic
    fun getCacheDir(): File = getApplicationContext().cacheDir
}

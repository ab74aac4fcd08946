// Stand-in for the Facebook SDK (facebook-core/facebook-login), which is not on the class path here:
// its host, the Facebook app and servers, is absent, so logins complete with a local account.
package com.facebook

/**
 * An error of the SDK.
 */
open class FacebookException(message: String?) : RuntimeException(message)

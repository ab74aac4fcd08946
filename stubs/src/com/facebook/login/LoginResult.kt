// Stand-in for the Facebook SDK (facebook-core/facebook-login), which is not on the class path here:
// its host, the Facebook app and servers, is absent, so logins complete with a local account.
package com.facebook.login

import com.facebook.AccessToken

/**
 * The outcome of a successful login.
 */
class LoginResult internal constructor(val accessToken: AccessToken)

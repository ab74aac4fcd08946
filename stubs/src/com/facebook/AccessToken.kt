// Stand-in for the Facebook SDK (facebook-core/facebook-login), which is not on the class path here:
// its host, the Facebook app and servers, is absent, so logins complete with a local account.
package com.facebook

/**
 * The token of a login; a local login gives an unsigned JWT naming its user, which the FirebaseAuth
 * stand-in accepts through FacebookAuthProvider.getCredential.
 */
class AccessToken internal constructor(val token: String)

// Stand-in for the Facebook SDK (facebook-core/facebook-login), which is not on the class path here:
// its host, the Facebook app and servers, is absent, so logins complete with a local account.
package com.facebook

/**
 * Told how a request such as a login ended.
 */
interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

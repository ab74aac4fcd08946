// Stand-in for Firebase Instance ID's result type (com.google.firebase.iid): the SDK needs Google's
// servers, which this machine has no network to reach. FirebaseInstanceId makes it from local values.
package com.google.firebase.iid

/**
 * The installation's [id] and the messaging [token] issued for it.
 */
class InstanceIdResult internal constructor(val id: String, val token: String)

// Stand-in for Firebase Instance ID's result type (com.google.firebase.iid): the SDK needs Google's
// servers, which this machine has no network to reach. FirebaseInstanceId makes it from local values.
package com.google.firebase.iid

/**
 * The messaging [token] issued for this installation.
 */
class InstanceIdResult internal constructor(val token: String)

package com.syrilin.idak.model

/**
 * The FCM token of a device and the user it belongs to.
 */
class TokenModel {
    var firebaseId: String? = null
    var firebaseToken: String? = null
}

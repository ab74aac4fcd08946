package com.syrilin.idak.common

/**
 * Firebase Remote Config keys.
 */
object Constants {
    const val CHAT_SUPPORT = "chat_support"
    const val CHAT_SERVICE = "chat_service"
}

// Stand-in for Firebase Analytics (com.google.firebase.analytics): the SDK uploads events to Google's
// servers, and there is no network here. Each event is written to the log with its parameters.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    @Suppress("DEPRECATION")
    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.joinToString { "$it=${params.get(it)}" }.orEmpty()
        Log.i(TAG, "$name {$values}")
    }

    /** Names of event parameters. */
    object Param {
        const val METHOD = "method"
        const val INDEX = "index"
    }

    /** Names of events. */
    object Event {
        const val LOGIN = "login"
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val shared by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = shared
    }
}

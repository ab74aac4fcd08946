// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): the SDK sends its reports to
// Google's servers, and there is no network here. Custom keys are kept in memory and written to the
// log.
package com.google.firebase.crashlytics

import android.util.Log

/**
 * Holds the latest value of each custom key, as a report would carry it.
 */
class FirebaseCrashlytics private constructor() {

    private val customKeys = LinkedHashMap<String, String>()

    @Synchronized
    fun setCustomKey(key: String, value: String) {
        customKeys[key] = value
        Log.i(TAG, "$key = $value")
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private val shared by lazy { FirebaseCrashlytics() }

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = shared
    }
}

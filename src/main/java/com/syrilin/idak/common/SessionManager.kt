package com.syrilin.idak.common

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.syrilin.idak.model.User
import java.util.Date

/**
 * Session store kept in the app's SharedPreferences: first-run flag and date, the signed-in
 * user, tokens and the chat support setting. Values survive restarts until the app data is
 * cleared.
 */
class SessionManager(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * True until the first-time guide has been shown (see changeFirstTimeUserStatus).
     */
    val isFirstTimeUser: Boolean
        get() = preferences.getBoolean(KEY_FIRST_TIME_USER, true)

    fun changeFirstTimeUserStatus(isFirstTime: Boolean) {
        preferences.edit().putBoolean(KEY_FIRST_TIME_USER, isFirstTime).apply()
    }

    /**
     * When the app was first opened; reads as now while it has never been set.
     */
    var firstOpenDate: Date
        get() = Date(preferences.getLong(KEY_FIRST_OPEN_DATE, System.currentTimeMillis()))
        set(value) = preferences.edit().putLong(KEY_FIRST_OPEN_DATE, value.time).apply()

    var isChatSupported: Int
        get() = preferences.getInt(KEY_CHAT_SUPPORTED, 0)
        set(value) = preferences.edit().putInt(KEY_CHAT_SUPPORTED, value).apply()

    /**
     * The Firebase ID token of the signed-in user.
     */
    var authToken: String?
        get() = preferences.getString(KEY_AUTH_TOKEN, null)
        set(value) = preferences.edit().putString(KEY_AUTH_TOKEN, value).apply()

    /**
     * The FCM registration token of this device.
     */
    var deviceId: String?
        get() = preferences.getString(KEY_DEVICE_ID, null)
        set(value) = preferences.edit().putString(KEY_DEVICE_ID, value).apply()

    /**
     * The signed-in user, stored as JSON; null when nobody is stored.
     */
    var userSession: User?
        get() = preferences.getString(KEY_USER_SESSION, null)?.let { Gson().fromJson(it, User::class.java) }
        set(value) = preferences.edit().putString(KEY_USER_SESSION, value?.let { Gson().toJson(it) }).apply()

    companion object {
        private const val PREF_NAME = "idak_session"
        private const val KEY_FIRST_TIME_USER = "is_first_time_user"
        private const val KEY_FIRST_OPEN_DATE = "first_open_date"
        private const val KEY_CHAT_SUPPORTED = "is_chat_supported"
        private const val KEY_AUTH_TOKEN = "auth_token"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_USER_SESSION = "user_session"
    }
}

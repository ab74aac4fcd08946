/*
 * Fetches and activates Firebase Remote Config once the drawer layout's queued work runs. On a
 * successful activation, while isFirstTimeRemoteConfig is false, it parses the banner_data string
 * with Gson into a RemoteConfigBannerModel. That banner is then shown in a
 * RemoteConfigDialogFragment.
 */
package com.syrilin.idak.ui.landing

import android.util.Log
import androidx.drawerlayout.widget.DrawerLayout
import com.syrilin.idak.R
import com.syrilin.idak.model.RemoteConfigBannerModel
import com.google.gson.Gson

internal class RemoteConfigRunnable(private val activity: LandingActivity) : Runnable {

    override fun run() {
        activity.findViewById<DrawerLayout>(R.id.drawerLayout).post(Runnable {
            // The listener is bound to the activity, so the Tasks API drops it when the activity
            // stops and no dialog is shown on a stopped activity.
            activity.mFirebaseRemoteConfig
                    .fetchAndActivate()
                    .addOnCompleteListener(activity
                    ) { task ->
                        if (task.isSuccessful) {
                            val updated = task.result
                            Log.d(activity.mTag, "Config params updated: $updated")
                            // The banner dialog opens only after a fresh activation that holds banner
                            // data, and only when isFirstTimeRemoteConfig is false.
                            if (updated && !activity.isFirstTimeRemoteConfig) {
                                val bannerDataJson = activity.mFirebaseRemoteConfig.getString("banner_data")
                                // If Gson yields null, the labeled return ends the listener
                                // without showing a dialog.
                                val bannerModel = Gson().fromJson(bannerDataJson, RemoteConfigBannerModel::class.java) ?: return@addOnCompleteListener
                                val dialogFragment = RemoteConfigDialogFragment.newInstance(bannerModel)
                                dialogFragment.show(activity.supportFragmentManager, "remoteConfigFragment")
                            }
                        }
                    }
        })
    }
}

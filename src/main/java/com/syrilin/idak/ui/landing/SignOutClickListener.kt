/*
 * Closes the left drawer and asks the user to confirm sign-out. On confirm, it signs out of the
 * activity's FirebaseAuth and calls setSignInVisibility with false. On cancel, it calls
 * setSignInVisibility with true.
 */
package com.syrilin.idak.ui.landing

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.google.android.material.navigation.NavigationView

internal class SignOutClickListener(private val activity: LandingActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(activity.findViewById<NavigationView>(R.id.navViewLeft))
        val msg = activity.getString(R.string.sign_out_message)
        val no = activity.getString(R.string.no)
        val yes = activity.getString(R.string.yes)
        // Labels go in as yes then no, as in CategoryClickHandler: the first is the confirming one.
        Helpers.showConformationDialog(activity, "Sign-out", msg, yes, no
        ) { doLogout ->
            if (doLogout) {
                // Sign-out runs before the visibility update, so the UI changes only after the
                // session is cleared.
                activity.auth.signOut()
                activity.setSignInVisibility(false)
            } else {
                activity.setSignInVisibility(true)
            }
        }
    }
}

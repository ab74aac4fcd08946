/*
 * Handles a tap on a main category based on whether FirebaseAuth has a current user. A signed-in
 * user goes straight to AddListingActivity, with the category's id, name and icon URL as extras. A
 * signed-out user sees the drawer close and a sign-in confirmation dialog. Accepting that dialog
 * opens AuthenticationActivity with the category id.
 */
package com.syrilin.idak.ui.landing

import android.content.Intent
import androidx.drawerlayout.widget.DrawerLayout
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.ui.addListing.AddListingActivity
import com.syrilin.idak.ui.authentication.AuthenticationActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth

internal class CategoryClickHandler(private val activity: LandingActivity) : (MainCategory) -> Unit {

    override fun invoke(item: MainCategory) {
        val auth = FirebaseAuth.getInstance()
        // The user is read from FirebaseAuth on every tap, so the branch follows the sign-in state
        // at the moment of the tap.
        if (auth.currentUser != null) {
            val intent = Intent(activity, AddListingActivity::class.java)
            intent.putExtra("data", item._id)
            intent.putExtra("title1", item.name)
            intent.putExtra("icon", item.iconUrl)
            activity.startActivity(intent)
        } else {
            // The left navigation drawer is closed before the dialog appears, so the dialog is not
            // left over an open drawer.
            activity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(activity.findViewById<NavigationView>(R.id.navViewLeft))
            val msg = activity.getString(R.string.please_sign_in)
            val yes = activity.getString(R.string.yes)
            val no = activity.getString(R.string.no)
            // Labels go in as yes then no; the first is the confirming one.
            Helpers.showConformationDialog(activity, "Sign-in", msg, yes, no
            ) { doLogin ->
                if (doLogin) {
                    // Declining the dialog does nothing; only a confirm starts authentication.
                    val intent = Intent(activity, AuthenticationActivity::class.java)
                    intent.putExtra("main_activity", item._id)
                    activity.startActivity(intent)
                }
            }
        }
    }
}

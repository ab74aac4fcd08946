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
        val user = FirebaseAuth.getInstance()
        // A signed-in user goes straight to AddListingActivity with the category id, name and
        // icon.
        if (user.currentUser != null) {
            val i = Intent(activity, AddListingActivity::class.java)
            i.putExtra("data", item._id)
            i.putExtra("title1", item.name)
            i.putExtra("icon", item.iconUrl)
            activity.startActivity(i)
        } else {
            // The drawer is closed first so the sign-in prompt is not hidden behind it.
            activity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(activity.findViewById<NavigationView>(R.id.navViewLeft))
            val msg = activity.getString(R.string.please_sign_in)
            val yes = activity.getString(R.string.yes)
            val no = activity.getString(R.string.no)
            // Labels go in as yes then no; the first is the confirming one.
            Helpers.showConformationDialog(activity, "Sign-in", msg, yes, no
            ) { doLogin ->
                if (doLogin) {
                    val i = Intent(activity, AuthenticationActivity::class.java)
                    // The category id is passed under the key main_activity when the sign-in
                    // screen opens.
                    i.putExtra("main_activity", item._id)
                    activity.startActivity(i)
                }
            }
        }
    }
}

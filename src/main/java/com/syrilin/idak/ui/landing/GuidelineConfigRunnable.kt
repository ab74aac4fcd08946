/*
 * Opens the on-screen guide once the drawer layout has laid out. It passes the menu button's
 * window position and offsets derived from the tops of the main category card, the view pager and
 * the create label. It then marks the user as no longer first-time.
 */
package com.syrilin.idak.ui.landing

import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager2.widget.ViewPager2
import com.syrilin.idak.R
import com.syrilin.idak.common.Helpers

internal class GuidelineConfigRunnable(private val activity: LandingActivity) : Runnable {

    override fun run() {
        // Posting defers the reads until after layout; before that, top and getLocationInWindow
        // would report unplaced positions.
        activity.findViewById<DrawerLayout>(R.id.drawerLayout).post {
            val btnMenuLocation = IntArray(2)
            activity.findViewById<ImageView>(R.id.btnMenu).getLocationInWindow(btnMenuLocation)

            val mainCategoryCardLocation = IntArray(2)
            // Example: a card whose top is 500 px gives 500 - 240 = 260. The adjustments are fixed
            // pixel counts, not scaled by density.
            mainCategoryCardLocation[0] = (activity.findViewById<CardView>(R.id.mainCategoryCard)
                    .top - 240f).toInt()

            val viewPagerLocation = IntArray(2)
            viewPagerLocation[0] = (activity.findViewById<ViewPager2>(R.id.viewPager)
                    .top - 205f).toInt()
            val navBarSize = Helpers.getNavigationBarSize(activity)
            val navigationBarHeight = navBarSize?.y
            val createBtnLocation = IntArray(2)
            createBtnLocation[0] = (activity.findViewById<TextView>(R.id.txtCreateButton).top + 20f).toInt()

            val onScreenGuideFragment = OnScreenGuideFragment.newInstance(btnMenuLocation,
                    mainCategoryCardLocation,
                    viewPagerLocation,
                    createBtnLocation)
            onScreenGuideFragment.show(activity.supportFragmentManager, "Guide")
        }
        // This runs at once, outside the posted block, so the status is changed even before the
        // guide appears.
        activity.sessionManager.changeFirstTimeUserStatus(false)
    }
}

/*
 * Pushes the search and create buttons toward opposite screen edges. Both labels hide at once,
 * btnSearch slides until its right edge is 16 dp from the right, and btnCreate slides to 16 dp
 * from the left. searchButtonExpanded is cleared at the same time.
 */
package com.syrilin.idak.ui.landing

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.syrilin.idak.R
import com.bdom.tools.utilitymethods.ScreenUtils

internal class MorphSearchViewRunnable(private val activity: LandingActivity) : Runnable {

    override fun run() {
        activity.runOnUiThread(Runnable {
            activity.findViewById<TextView>(R.id.txtSearchButton).visibility = View.GONE
            activity.findViewById<TextView>(R.id.txtCreateButton).visibility = View.GONE
            val screenWidth = ScreenUtils.screenWidth
            // Example: with a 1080 px screen, a 150 px button and 16 dp = 48 px, finalX is 1080 -
            // 198 = 882.
            val finalX = screenWidth.toFloat() - (activity.findViewById<FrameLayout>(R.id.btnSearch).measuredWidth + ScreenUtils.dpToPx(16f))
            activity.findViewById<FrameLayout>(R.id.btnSearch).animate()
                    .x(finalX)
                    .setDuration(activity.searchButtonAnimDuration)
                    .start()
            activity.findViewById<FrameLayout>(R.id.btnCreate).animate().x(ScreenUtils.dpToPx(16f).toFloat())
                    .setDuration(activity.searchButtonAnimDuration)
                    .withEndAction { // Hide texts
                        activity.findViewById<TextView>(R.id.txtCreateButton).visibility = View.GONE
                        activity.findViewById<TextView>(R.id.txtSearchButton).visibility = View.GONE
                    }.start()
            // The flag is cleared when the slides start, not when they end, so it already reads
            // false during the animation.
            activity.searchButtonExpanded = false
        })
    }
}

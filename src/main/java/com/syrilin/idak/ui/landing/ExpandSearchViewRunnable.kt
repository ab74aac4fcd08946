/*
 * Slides the search and create buttons so they meet at the screen's horizontal center. btnSearch
 * moves its left edge to half the screen width, and btnCreate moves so its right edge lands there.
 * When each slide ends, that button gets a bordered rectangle rounded only on its outer side, blue
 * for search and green for create. Both text labels are made visible before and after the slides.
 * It is the counterpart of MorphSearchViewRunnable, but unlike that runnable it leaves
 * searchButtonExpanded unchanged.
 */
package com.syrilin.idak.ui.landing

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.syrilin.idak.R
import com.bdom.tools.utilitymethods.ScreenUtils
import top.defaults.drawabletoolbox.DrawableBuilder

internal class ExpandSearchViewRunnable(private val activity: LandingActivity) : Runnable {

    override fun run() {
        // runOnUiThread lets this Runnable be scheduled from any thread, because views may only be
        // changed on the UI thread.
        activity.runOnUiThread(Runnable {
            activity.findViewById<TextView>(R.id.txtSearchButton).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.txtCreateButton).visibility = View.VISIBLE
            val screenWidth = ScreenUtils.screenWidth
            // Example: on a 1080 px wide screen finalX is 540, the edge where the two buttons
            // meet.
            val finalX = screenWidth.toFloat() / 2
            val corners = ScreenUtils.dpToPx(16f)
            // ViewPropertyAnimator.x sets an absolute position in the parent, not an offset, so
            // running this twice in a row ends at the same place.
            activity.findViewById<FrameLayout>(R.id.btnSearch).animate()
                    .x(finalX)
                    .setDuration(activity.searchButtonAnimDuration)
                    .withEndAction {
                        val searchViewDrawable = DrawableBuilder()
                                .rectangle()
                                .hairlineBordered()
                                .strokeColor(ContextCompat.getColor(activity, R.color.white))
                                .solidColor(ContextCompat.getColor(activity, R.color.appBlue))
                                .topRightRadius(corners)
                                .bottomRightRadius(corners)
                                .build()
                        // The shaped background is swapped in only after the slide, so the button
                        // moves with its old background.
                        activity.findViewById<FrameLayout>(R.id.btnSearch).background = searchViewDrawable
                        activity.findViewById<TextView>(R.id.txtSearchButton).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.txtCreateButton).visibility = View.VISIBLE
                    }.start()
            // This reads btnCreate's measured width, so it needs the view already measured. A 200
            // px button on a 1080 px screen targets x = 340, which puts its right edge at 540.
            activity.findViewById<FrameLayout>(R.id.btnCreate).animate()
                    .x(finalX - activity.findViewById<FrameLayout>(R.id.btnCreate).measuredWidth)
                    .setDuration(activity.searchButtonAnimDuration)
                    .withEndAction {
                        val createViewDrawable = DrawableBuilder()
                                .rectangle()
                                .hairlineBordered()
                                .strokeColor(ContextCompat.getColor(activity, R.color.white))
                                .solidColor(ContextCompat.getColor(activity, R.color.app_color_green))
                                .topLeftRadius(corners)
                                .bottomLeftRadius(corners)
                                .build()
                        activity.findViewById<FrameLayout>(R.id.btnCreate).background = createViewDrawable
                        activity.findViewById<TextView>(R.id.txtSearchButton).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.txtCreateButton).visibility = View.VISIBLE
                    }.start()
        })
    }
}

// Stand-in for ScreenUtils of com.bdom.tools.utilitymethods: that utility library is not served by
// any registry here. Screen sizes and dp come from the system display metrics.
package com.bdom.tools.utilitymethods

import android.content.res.Resources
import kotlin.math.roundToInt

/** Screen size in pixels, as properties and as getter calls (the app uses both forms), and dp to px. */
object ScreenUtils {
    val screenWidth: Int
        @JvmName("screenWidthPx") get() = Resources.getSystem().displayMetrics.widthPixels

    val screenHeight: Int
        @JvmName("screenHeightPx") get() = Resources.getSystem().displayMetrics.heightPixels

    fun getScreenWidth(): Int = screenWidth

    fun getScreenHeight(): Int = screenHeight

    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()
}

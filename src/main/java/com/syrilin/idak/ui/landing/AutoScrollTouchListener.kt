/*
 * Touch listener that never consumes a touch, so the view's normal handling still runs.
 */
package com.syrilin.idak.ui.landing

import android.view.MotionEvent
import android.view.View

internal object AutoScrollTouchListener : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return false
    }
}

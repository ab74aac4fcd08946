package com.syrilin.idak

import android.view.View
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * Shows the view when shouldShow is true, otherwise removes it from the layout (GONE).
 */
fun View.changeVisibility(shouldShow: Boolean) {
    visibility = if (shouldShow) View.VISIBLE else View.GONE
}

/**
 * The same as [View.changeVisibility], called with the view as an argument (both compile to one
 * JVM signature).
 */
@JvmName("changeVisibilityOf")
fun changeVisibility(view: View, visible: Boolean) = view.changeVisibility(visible)

/**
 * Rounds half up to the given number of decimals: 12.3456.roundTo(2) is 12.35.
 */
fun Double.roundTo(decimals: Int): Double {
    val factor = 10.0.pow(decimals)
    return (this * factor).roundToLong() / factor
}

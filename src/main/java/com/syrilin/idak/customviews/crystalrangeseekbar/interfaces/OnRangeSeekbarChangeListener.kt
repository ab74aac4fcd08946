package com.syrilin.idak.customviews.crystalrangeseekbar.interfaces

/**
 * Told the selected range each time a thumb of a CrystalRangeSeekbar moves or new start values
 * are applied.
 */
interface OnRangeSeekbarChangeListener {
    fun valueChanged(minValue: Number, maxValue: Number)
}

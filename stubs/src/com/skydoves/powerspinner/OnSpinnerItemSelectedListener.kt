// Stand-in for PowerSpinner 1.0.x's OnSpinnerItemSelectedListener (com.skydoves.powerspinner): the
// served PowerSpinner versions have a different API, so this one is written here.
package com.skydoves.powerspinner

/** Hears which item of a [PowerSpinnerView] was chosen. */
interface OnSpinnerItemSelectedListener<T> {
    fun onItemSelected(position: Int, item: T)
}

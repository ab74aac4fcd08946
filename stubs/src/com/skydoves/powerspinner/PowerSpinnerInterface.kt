// Stand-in for PowerSpinner 1.0.x's PowerSpinnerInterface (com.skydoves.powerspinner): the served
// PowerSpinner versions have a different API, so this one is written here.
package com.skydoves.powerspinner

/**
 * What a RecyclerView.Adapter implements to serve as the item list of a [PowerSpinnerView]: it
 * takes the items, and on a choice tells the spinner (for its text) and the listener.
 */
interface PowerSpinnerInterface<T> {
    var onSpinnerItemSelectedListener: OnSpinnerItemSelectedListener<T>?
    val spinnerView: PowerSpinnerView
    fun setItems(itemList: List<T>)
    fun notifyItemSelected(index: Int)
    fun getItemCount(): Int
}

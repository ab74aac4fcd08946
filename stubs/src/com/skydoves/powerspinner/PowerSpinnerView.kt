// Stand-in for PowerSpinner 1.0.x's PowerSpinnerView (com.skydoves.powerspinner): the served
// PowerSpinner versions have a different API, so this one is written here. A TextView that drops
// down a list of items below itself when tapped.
package com.skydoves.powerspinner

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Tapping it shows or hides a popup holding [spinnerRecyclerView], whose adapter is the one given
 * to [setSpinnerAdapter]. When the adapter reports a choice through [notifyItemSelected], the
 * chosen text is shown here and the popup closes.
 */
class PowerSpinnerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    val spinnerRecyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context)
        setBackgroundColor(Color.WHITE)
    }
    private val popup = PopupWindow(
        spinnerRecyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
    ).apply {
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        elevation = 8 * resources.displayMetrics.density
        isOutsideTouchable = true
    }

    init {
        setOnClickListener { if (popup.isShowing) popup.dismiss() else showSpinner() }
    }

    fun <T> setSpinnerAdapter(powerSpinnerInterface: PowerSpinnerInterface<T>) {
        spinnerRecyclerView.adapter = powerSpinnerInterface as RecyclerView.Adapter<*>
    }

    /** Closes the popup when the owner is destroyed, so it does not outlive its window. */
    fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) popup.dismiss()
        })
    }

    fun notifyItemSelected(index: Int, changedText: CharSequence) {
        text = changedText
        popup.dismiss()
    }

    private fun showSpinner() {
        if (width > 0) popup.width = width
        popup.showAsDropDown(this)
    }
}

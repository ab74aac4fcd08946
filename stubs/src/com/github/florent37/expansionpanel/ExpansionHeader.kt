// Stand-in for ExpansionPanel's ExpansionHeader (com.github.florent37.expansionpanel): no registry
// here serves that library. A FrameLayout that, when tapped, toggles the ExpansionLayout placed
// after it in the same parent (no custom attributes needed).
package com.github.florent37.expansionpanel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/** Tapping it expands or collapses the first [ExpansionLayout] that follows it among its siblings. */
class ExpansionHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        setOnClickListener { findExpansionLayout()?.toggle(true) }
    }

    private fun findExpansionLayout(): ExpansionLayout? {
        val siblings = parent as? ViewGroup ?: return null
        for (i in siblings.indexOfChild(this) + 1 until siblings.childCount) {
            (siblings.getChildAt(i) as? ExpansionLayout)?.let { return it }
        }
        return null
    }
}

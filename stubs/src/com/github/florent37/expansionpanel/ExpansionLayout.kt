// Stand-in for ExpansionPanel's ExpansionLayout (com.github.florent37.expansionpanel): no registry
// here serves that library. A FrameLayout that shows its content when expanded and shrinks to
// zero height when collapsed.
package com.github.florent37.expansionpanel

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.roundToInt

/**
 * Starts collapsed. Its height is the content's height times the open fraction, which
 * [expand]/[collapse] move to 1 or 0, animated or at once. Listeners hear each change of state.
 */
open class ExpansionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    fun interface Listener {
        fun onExpansionChanged(expansionLayout: ExpansionLayout, expanded: Boolean)
    }

    var isExpanded = false
        private set
    private var fraction = 0f
    private var animator: ValueAnimator? = null
    private val listeners = mutableListOf<Listener>()

    fun addListener(listener: Listener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun expand(animated: Boolean) = setExpanded(true, animated)

    fun collapse(animated: Boolean) = setExpanded(false, animated)

    fun toggle(animated: Boolean) = setExpanded(!isExpanded, animated)

    private fun setExpanded(expanded: Boolean, animated: Boolean) {
        animator?.cancel()
        animator = null
        val changed = expanded != isExpanded
        isExpanded = expanded
        val target = if (expanded) 1f else 0f
        if (animated && isAttachedToWindow) {
            animator = ValueAnimator.ofFloat(fraction, target).setDuration(300).apply {
                addUpdateListener {
                    fraction = it.animatedValue as Float
                    requestLayout()
                }
                start()
            }
        } else {
            fraction = target
            requestLayout()
        }
        if (changed) listeners.toList().forEach { it.onExpansionChanged(this, expanded) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, (measuredHeight * fraction).roundToInt())
    }
}

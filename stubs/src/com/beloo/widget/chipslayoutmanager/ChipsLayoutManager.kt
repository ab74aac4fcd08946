// Stand-in for ChipsLayoutManager (com.beloo.widget.chipslayoutmanager): no registry here serves
// that library. A flow LayoutManager: items go left to right and wrap into rows.
package com.beloo.widget.chipslayoutmanager

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver

/**
 * Lays every item out in rows, starting a new row when the next item does not fit the width or the
 * row holds maxViewsInRow items. Inside a row each item sits at the top, centre or bottom, as its
 * gravity says. Scrolls vertically when scrolling is enabled and the rows are taller than the view.
 */
class ChipsLayoutManager private constructor(
    private val childGravity: Int,
    private val scrollingEnabled: Boolean,
    private val maxViewsInRow: Int,
    private val gravityResolver: IChildGravityResolver?
) : RecyclerView.LayoutManager() {

    companion object {
        /** Items form rows. */
        const val HORIZONTAL = 1
        /** Rows are packed to the start. */
        const val STRATEGY_DEFAULT = 0

        fun newBuilder(context: Context) = Builder()
    }

    class Builder internal constructor() {
        private var childGravity = Gravity.CENTER
        private var scrollingEnabled = true
        private var maxViewsInRow = 0
        private var gravityResolver: IChildGravityResolver? = null

        fun setChildGravity(gravity: Int) = apply { childGravity = gravity }
        fun setScrollingEnabled(enabled: Boolean) = apply { scrollingEnabled = enabled }
        fun setMaxViewsInRow(max: Int) = apply { maxViewsInRow = max }
        fun setGravityResolver(resolver: IChildGravityResolver) = apply { gravityResolver = resolver }

        /** Only [HORIZONTAL] rows are laid out. */
        fun setOrientation(orientation: Int) = this

        /** Only [STRATEGY_DEFAULT] is laid out, the last row included. */
        fun setRowStrategy(strategy: Int) = this
        fun withLastRow(withLastRow: Boolean) = this

        fun build() = ChipsLayoutManager(childGravity, scrollingEnabled, maxViewsInRow, gravityResolver)
    }

    private var scrollOffset = 0
    private var contentHeight = 0

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
    )

    override fun isAutoMeasureEnabled() = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val right = width - paddingRight
        val row = mutableListOf<Pair<View, Int>>() // each view with its left edge
        var x = paddingLeft
        var top = paddingTop
        var rowHeight = 0

        fun placeRow() {
            for ((view, l) in row) {
                val lp = view.layoutParams as RecyclerView.LayoutParams
                val h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
                val gravity = gravityResolver?.getItemGravity(getPosition(view)) ?: childGravity
                val dy = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                    Gravity.CENTER_VERTICAL -> (rowHeight - h) / 2
                    Gravity.BOTTOM -> rowHeight - h
                    else -> 0
                }
                val t = top + dy + lp.topMargin - scrollOffset
                layoutDecorated(view, l, t, l + getDecoratedMeasuredWidth(view), t + getDecoratedMeasuredHeight(view))
            }
            top += rowHeight
            row.clear()
            rowHeight = 0
            x = paddingLeft
        }

        for (position in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val lp = view.layoutParams as RecyclerView.LayoutParams
            val w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
            val h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
            if (row.isNotEmpty() && (x + w > right || (maxViewsInRow > 0 && row.size >= maxViewsInRow))) placeRow()
            row.add(view to x + lp.leftMargin)
            x += w
            rowHeight = maxOf(rowHeight, h)
        }
        placeRow()
        contentHeight = top + paddingBottom
        val maxOffset = maxOf(0, contentHeight - height)
        if (scrollOffset > maxOffset) {
            offsetChildrenVertical(scrollOffset - maxOffset)
            scrollOffset = maxOffset
        }
    }

    override fun canScrollVertically() = scrollingEnabled

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val maxOffset = maxOf(0, contentHeight - height)
        val consumed = (scrollOffset + dy).coerceIn(0, maxOffset) - scrollOffset
        scrollOffset += consumed
        offsetChildrenVertical(-consumed)
        return consumed
    }
}

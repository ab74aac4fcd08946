// Stand-in for PageIndicatorView (com.rd): no registry here serves that library. A plain View that
// draws one dot per page of a ViewPager and fills the selected one.
package com.rd

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.rd.animation.type.AnimationType

/**
 * Shows one dot per page of the ViewPager given to [setViewPager]; the page count is read from the
 * pager's adapter each time the view is measured or drawn. The selected dot follows page changes.
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val density = resources.displayMetrics.density
    private val radius = 4 * density
    private val gap = 8 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = density }
    // White with a dark ring for the selected page and light grey for the rest, so the dots show on
    // dark and light backgrounds alike.
    private val selectedColor = Color.WHITE
    private val ringColor = Color.DKGRAY
    private val unselectedColor = Color.LTGRAY
    private var viewPager: ViewPager? = null
    private var selection = 0
    private var type = AnimationType.NONE

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = setSelection(position)
    }
    private val adapterListener = ViewPager.OnAdapterChangeListener { _, _, _ -> refresh() }

    /** Register this on the pager's adapter so that a change in the page count redraws the dots. */
    val dataSetObserver: DataSetObserver = object : DataSetObserver() {
        override fun onChanged() = refresh()
        override fun onInvalidated() = refresh()
    }

    private val count: Int get() = viewPager?.adapter?.count ?: 0

    fun setViewPager(pager: ViewPager?) {
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager?.removeOnAdapterChangeListener(adapterListener)
        viewPager = pager
        pager?.addOnPageChangeListener(pageListener)
        pager?.addOnAdapterChangeListener(adapterListener)
        selection = pager?.currentItem ?: 0
        refresh()
    }

    fun setAnimationType(type: AnimationType?) {
        this.type = type ?: AnimationType.NONE
        invalidate()
    }

    fun setSelection(position: Int) {
        selection = position
        invalidate()
    }

    private fun refresh() {
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val n = count
        val dotsWidth = if (n == 0) 0f else n * 2 * radius + (n - 1) * gap
        val w = (dotsWidth + density * 2).toInt() + paddingLeft + paddingRight
        val h = (2 * radius + density * 2).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val n = count
        if (n == 0) return
        val dotsWidth = n * 2 * radius + (n - 1) * gap
        val innerWidth = width - paddingLeft - paddingRight
        val startX = paddingLeft + (innerWidth - dotsWidth) / 2 + radius
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until n) {
            val cx = startX + i * (2 * radius + gap)
            val selected = i == selection
            paint.color = if (selected) selectedColor else unselectedColor
            paint.style = if (selected || type != AnimationType.FILL) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(cx, cy, radius, paint)
            if (selected) {
                paint.color = ringColor
                paint.style = Paint.Style.STROKE
                canvas.drawCircle(cx, cy, radius, paint)
            }
        }
    }
}

/*
 * Draws a two-thumb range slider and turns touches into a selected range. Values are held as
 * floats between the bounds. toX maps them to pixels and toValue maps pixels back, while the
 * getters and the listener see them rounded to whole numbers. Callers set bounds and start values
 * with the chained setters and then call apply(). A touch picks the nearer thumb on ACTION_DOWN
 * and moves only that thumb until the gesture ends, reporting and redrawing on each move.
 */
package com.syrilin.idak.customviews.crystalrangeseekbar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.syrilin.idak.R
import com.syrilin.idak.customviews.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A horizontal bar with two thumbs that select a range between a minimum and a maximum value.
 * Dragging moves the thumb nearest to the touch; the listener gets the selected range.
 */
class CrystalRangeSeekbar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * absoluteMin/Max are the bar's bounds, startMin/Max the values apply() moves the thumbs to,
     * and selectedMin/Max the current thumb positions. selectedMin never exceeds selectedMax.
     */
    private var absoluteMin = 0f
    private var absoluteMax = 100f
    private var startMin = absoluteMin
    private var startMax = absoluteMax
    private var selectedMin = absoluteMin
    private var selectedMax = absoluteMax
    /**
     * Which thumb the current gesture moves: true for the min thumb, false for the max thumb, null
     * between gestures, when moveThumb does nothing.
     */
    private var draggingMin: Boolean? = null
    private var listener: OnRangeSeekbarChangeListener? = null

    init {
        // The bounds come from app:min_value / app:max_value; the thumbs start at them.
        context.obtainStyledAttributes(attrs, R.styleable.CrystalRangeSeekbar).run {
            absoluteMin = getFloat(R.styleable.CrystalRangeSeekbar_min_value, absoluteMin)
            absoluteMax = getFloat(R.styleable.CrystalRangeSeekbar_max_value, absoluteMax)
            recycle()
        }
        startMin = absoluteMin
        startMax = absoluteMax
        selectedMin = absoluteMin
        selectedMax = absoluteMax
    }

    private val density = resources.displayMetrics.density
    private val thumbRadius = 10 * density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.LTGRAY
        strokeWidth = 4 * density
    }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#3F51B5")
        strokeWidth = 4 * density
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#3F51B5") }

    /**
     * The float is rounded to the nearest whole number, so a thumb at 24.6 reads as 25.
     */
    val selectedMinValue: Number
        get() = selectedMin.roundToInt()

    val selectedMaxValue: Number
        get() = selectedMax.roundToInt()

    fun setOnRangeSeekbarChangeListener(listener: OnRangeSeekbarChangeListener) {
        this.listener = listener
        notifyListener()
    }

    /**
     * A new bound is also made the start value and applied at once, so that thumb jumps to the
     * bound and the listener is told.
     */
    fun setMinValue(value: Float): CrystalRangeSeekbar {
        absoluteMin = value
        startMin = value
        return apply()
    }

    fun setMaxValue(value: Float): CrystalRangeSeekbar {
        absoluteMax = value
        startMax = value
        return apply()
    }

    /**
     * Only stores the start value; nothing moves until apply() is called after the start setters.
     */
    fun setMinStartValue(value: Float): CrystalRangeSeekbar {
        startMin = value
        return this
    }

    fun setMaxStartValue(value: Float): CrystalRangeSeekbar {
        startMax = value
        return this
    }

    /**
     * Moves the thumbs to the start values (kept within the bounds) and reports the range.
     */
    fun apply(): CrystalRangeSeekbar {
        // The max thumb is clamped from selectedMin, not absoluteMin, so a start max below the
        // start min lands on it: startMin 40 and startMax 30 give 40..40.
        selectedMin = clamp(startMin, absoluteMin, absoluteMax)
        selectedMax = clamp(startMax, selectedMin, absoluteMax)
        notifyListener()
        invalidate()
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = (thumbRadius * 2 + paddingTop + paddingBottom).roundToInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height / 2f
        canvas.drawLine(left(), y, right(), y, barPaint)
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, rangePaint)
        canvas.drawCircle(toX(selectedMin), y, thumbRadius, thumbPaint)
        canvas.drawCircle(toX(selectedMax), y, thumbRadius, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Picked once per gesture; on a tie the min thumb wins, so with both thumbs at 50
                // a drag moves the min thumb, which can only go left.
                draggingMin = abs(event.x - toX(selectedMin)) <= abs(event.x - toX(selectedMax))
                parent?.requestDisallowInterceptTouchEvent(true)
                moveThumb(event.x)
            }
            MotionEvent.ACTION_MOVE -> moveThumb(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveThumb(event.x)
                draggingMin = null
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun moveThumb(x: Float) {
        val value = toValue(x)
        when (draggingMin) {
            // Each thumb is clamped against the other, so the thumbs can meet but never cross.
            true -> selectedMin = clamp(value, absoluteMin, selectedMax)
            false -> selectedMax = clamp(value, selectedMin, absoluteMax)
            null -> return
        }
        notifyListener()
        invalidate()
    }

    private fun notifyListener() {
        listener?.valueChanged(selectedMinValue, selectedMaxValue)
    }

    /**
     * Keeps value within low..high; low wins while the bounds are crossed (between two setters).
     */
    private fun clamp(value: Float, low: Float, high: Float) = maxOf(low, minOf(value, high))

    private fun left() = paddingLeft + thumbRadius

    private fun right() = width - paddingRight - thumbRadius

    /**
     * With bounds 0..100, left 20 and right 220, the value 25 gives 20 + 0.25 × 200 = 70. A zero
     * span puts every value at the left end.
     */
    private fun toX(value: Float): Float {
        val span = absoluteMax - absoluteMin
        val fraction = if (span > 0) (value - absoluteMin) / span else 0f
        return left() + fraction * (right() - left())
    }

    /**
     * The inverse of toX. On the track above, x = 120 gives 50, and touches beyond the ends are
     * held to them, so x = 10 gives 0.
     */
    private fun toValue(x: Float): Float {
        val width = right() - left()
        val fraction = if (width > 0) ((x - left()) / width).coerceIn(0f, 1f) else 0f
        return absoluteMin + fraction * (absoluteMax - absoluteMin)
    }
}

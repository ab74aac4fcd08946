// Stand-in for DrawableToolbox's DrawableBuilder (top.defaults.drawabletoolbox): no registry here
// serves that library. It builds a plain GradientDrawable from the builder calls the app makes.
package top.defaults.drawabletoolbox

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

/**
 * Collects shape, border, fill and per-corner radii, then [build]s a [GradientDrawable].
 * Radii are in pixels.
 */
class DrawableBuilder {
    private var shape = GradientDrawable.RECTANGLE
    private var strokeWidth = 0
    private var strokeColor = Color.TRANSPARENT
    private var solidColor = Color.TRANSPARENT
    private var topLeftRadius = 0f
    private var topRightRadius = 0f
    private var bottomRightRadius = 0f
    private var bottomLeftRadius = 0f

    fun rectangle() = apply { shape = GradientDrawable.RECTANGLE }

    /** A one-pixel border, drawn in [strokeColor]. */
    fun hairlineBordered() = apply { strokeWidth = 1 }

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun solidColor(color: Int) = apply { solidColor = color }

    fun topLeftRadius(radius: Int) = apply { topLeftRadius = radius.toFloat() }

    fun topRightRadius(radius: Int) = apply { topRightRadius = radius.toFloat() }

    fun bottomRightRadius(radius: Int) = apply { bottomRightRadius = radius.toFloat() }

    fun bottomLeftRadius(radius: Int) = apply { bottomLeftRadius = radius.toFloat() }

    fun build(): GradientDrawable = GradientDrawable().apply {
        shape = this@DrawableBuilder.shape
        setColor(solidColor)
        if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
        cornerRadii = floatArrayOf(
            topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
            bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius
        )
    }
}

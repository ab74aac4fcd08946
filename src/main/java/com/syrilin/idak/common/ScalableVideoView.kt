package com.syrilin.idak.common

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * A VideoView that can fill its whole frame instead of keeping the video's aspect ratio.
 */
class ScalableVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    enum class DisplayMode {
        /** Keeps the video's aspect ratio inside the frame. */
        ORIGINAL,
        /** Stretches the video over the whole frame. */
        FULL_SCREEN
    }

    private var displayMode = DisplayMode.ORIGINAL

    fun setDisplayMode(mode: DisplayMode) {
        displayMode = mode
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (displayMode == DisplayMode.FULL_SCREEN) {
            setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}

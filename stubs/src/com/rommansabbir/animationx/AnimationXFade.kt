// Stand-in for AnimationX's fade extension (com.rommansabbir.animationx): no registry here serves
// that library. It fades a view with a ViewPropertyAnimator.
package com.rommansabbir.animationx

import android.view.View

/**
 * Fades this view over [duration] ms. "FADE_OUT" takes it to transparent; "FADE_IN_LEFT" and
 * "FADE_IN_RIGHT" fade it in while it slides into place from that side; any other key fades in
 * where it stands.
 */
fun View.animationXFade(key: String, duration: Long) {
    animate().cancel()
    val shift = 48 * resources.displayMetrics.density
    val animator = animate().setDuration(duration)
    when (key) {
        "FADE_OUT" -> animator.alpha(0f)
        else -> {
            alpha = 0f
            translationX = when (key) {
                "FADE_IN_LEFT" -> -shift
                "FADE_IN_RIGHT" -> shift
                else -> 0f
            }
            animator.alpha(1f).translationX(0f)
        }
    }
    animator.start()
}

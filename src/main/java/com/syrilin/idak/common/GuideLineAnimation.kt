/*
 * Builds attention animations on a view by adding ObjectAnimators to an AnimatorSet the caller
 * supplies, and returns that same set. The shake, bounce and swing keyframes start and end at zero
 * translation or rotation, so the view ends where it began, while the fades move alpha between 0
 * and 1.
 */
package com.syrilin.idak.common

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

object GuideLineAnimation {
    /**
     * Adds to and returns the caller's set, which the caller must start. The 800 ms X and the
     * 1000 ms Y animations play together.
     */
    fun moveLeftUp(view: View, animatorSet: AnimatorSet): AnimatorSet {
        val xMove = ObjectAnimator.ofFloat(
            view,
            "translationX",
            0f, 0f, -20f, 10f, -10f, 0f, 0f
        ).setDuration(800)
        val yMove = ObjectAnimator.ofFloat(
            view, "translationY",
            0f, 0f, -20f, 10f, -10f, 0f, 0f
        )
            .setDuration(1000)

        animatorSet.interpolator = AccelerateDecelerateInterpolator(view.context, null)
        animatorSet.playTogether(xMove, yMove)
        return animatorSet
    }

    fun bounce(view: View, animatorSet: AnimatorSet): AnimatorSet {
        val objectAnimator = ObjectAnimator.ofFloat(
            view, "translationY",
            0f, 0f, -30f, 0f, -15f, 0f, 0f
        )

        animatorSet.playTogether(objectAnimator)
        // A duration set on the AnimatorSet overrides each child's duration, so the whole keyframe
        // list spans 1000 ms.
        animatorSet.duration = 1000
        return animatorSet
    }

    fun fadeIn(view: View, animatorSet: AnimatorSet): AnimatorSet {
        val objectAnimator =
            ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)

        animatorSet.playTogether(objectAnimator)
        animatorSet.duration = 1000
        return animatorSet
    }

    fun fadeOut(view: View, animatorSet: AnimatorSet): AnimatorSet {
        val objectAnimator =
            ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)

        // No duration is set here, so the fade's length comes from the set if the caller gave it
        // one, and otherwise from ObjectAnimator's default.
        animatorSet.playTogether(objectAnimator)
        return animatorSet
    }

    fun swing(view: View, animatorSet: AnimatorSet): AnimatorSet {
        val objectAnimator = ObjectAnimator.ofFloat(
            view,
            "rotation", 0f, 10f, -10f,
            6f, -6f, 3f, -3f, 0f
        )

        animatorSet.playTogether(objectAnimator)
        animatorSet.duration = 1000
        return animatorSet
    }
}

/*
 * Animator listener whose four callbacks all have empty bodies, so attaching it does nothing on
 * start, end, cancel or repeat.
 */
package com.syrilin.idak.ui.landing

import android.animation.Animator

class MorphSearchViewAnimatorListener internal constructor() : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationRepeat(animation: Animator) {

    }
}

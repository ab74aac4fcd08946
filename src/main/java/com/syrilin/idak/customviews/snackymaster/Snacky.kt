/*
 * Builds coloured Material Snackbars through a chained Builder: setActivity, setText and
 * setDuration store values, then error, warning or success creates the Snackbar with the matching
 * background and white text. The Snackbar is returned unshown, so the caller must call show().
 */
package com.syrilin.idak.customviews.snackymaster

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Coloured Snackbars: Snacky.builder().setActivity(a).setText(t).setDuration(d).error().show().
 * The duration takes Snackbar's LENGTH_* values.
 */
object Snacky {
    fun builder(): Builder = Builder()

    class Builder {
        // Null until setActivity is called; make throws an IllegalStateException while it is still
        // null.
        private var activity: Activity? = null
        private var text: String = ""
        private var duration: Int = Snackbar.LENGTH_SHORT

        fun setActivity(activity: Activity): Builder {
            this.activity = activity
            return this
        }

        fun setText(text: String): Builder {
            this.text = text
            return this
        }

        fun setDuration(duration: Int): Builder {
            this.duration = duration
            return this
        }

        fun error(): Snackbar = make(ERROR_COLOR)

        fun warning(): Snackbar = make(WARNING_COLOR)

        fun success(): Snackbar = make(SUCCESS_COLOR)

        /**
         * Needs setActivity first: the snackbar is shown in the activity's content view.
         */
        private fun make(color: Int): Snackbar {
            val host = checkNotNull(activity) { "Snacky needs setActivity before it is shown" }
            // Falls back to the window's decor view if the content view is not found, so
            // Snackbar.make still gets a view.
            val view: View = host.findViewById<View>(android.R.id.content) ?: host.window.decorView
            val snackbar = Snackbar.make(view, text, duration)
            snackbar.view.setBackgroundColor(color)
            snackbar.setTextColor(Color.WHITE)
            return snackbar
        }
    }

    private val ERROR_COLOR = Color.parseColor("#D32F2F")
    private val WARNING_COLOR = Color.parseColor("#F57C00")
    private val SUCCESS_COLOR = Color.parseColor("#388E3C")
}

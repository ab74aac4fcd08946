package com.syrilin.idak.common

import android.content.Context
import android.widget.Toast

object ToastUtils {
    /**
     * Kind of message; an error stays on screen longer than a warning.
     */
    enum class TYPES { ERROR, WARNING }

    fun showToast(context: Context, message: String, type: TYPES) {
        val duration = if (type == TYPES.ERROR) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        Toast.makeText(context, message, duration).show()
    }
}

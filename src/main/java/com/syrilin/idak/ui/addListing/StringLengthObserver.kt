/*
 * An observer of nullable strings that reads a non-null value's length and discards it.
 */
package com.syrilin.idak.ui.addListing

import androidx.lifecycle.Observer

internal object StringLengthObserver : Observer<String?> {
    override fun onChanged(s: String?) {
        s?.length
    }
}

/*
 * An observer of nullable strings whose `onChanged` ignores every value.
 */
package com.syrilin.idak.ui.addListing

import androidx.lifecycle.Observer

internal object NoOpStringObserver : Observer<String?> {
    override fun onChanged(s: String?) {}
}

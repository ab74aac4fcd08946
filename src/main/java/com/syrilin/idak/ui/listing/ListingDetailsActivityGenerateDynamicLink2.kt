package com.syrilin.idak.ui.listing

import com.google.android.gms.tasks.OnCanceledListener

/**
 * Ignores cancellation of the dynamic link task.
 */
internal object ListingDetailsActivityGenerateDynamicLink2 : OnCanceledListener {
    /**
     * Cancellation runs nothing here, so no follow-up step happens for it.
     */
    override fun onCanceled() {}
}

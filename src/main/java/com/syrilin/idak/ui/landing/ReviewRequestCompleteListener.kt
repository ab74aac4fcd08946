package com.syrilin.idak.ui.landing

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task

internal object ReviewRequestCompleteListener: OnCompleteListener<ReviewInfo> {
    override fun onComplete(request: Task<ReviewInfo>) {
        // The result is read only after isSuccessful; failed review requests are ignored.
        if (request.isSuccessful) {
            // We got the ReviewInfo object
            val reviewInfo = request.result
        }
    }
}

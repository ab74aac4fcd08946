/*
 * Handles the result of a Play review request: on success it hands the returned ReviewInfo, with
 * the stored activity, to the same ReviewManager to start the in-app review flow, and a failed
 * request is ignored.
 */
package com.syrilin.idak.ui.landing

import android.app.Activity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task

internal class ReviewRequestCompleteListener(
    private val activity: Activity,
    private val manager: ReviewManager
): OnCompleteListener<ReviewInfo> {
    override fun onComplete(request: Task<ReviewInfo>) {
        if (request.isSuccessful) {
            // We got the ReviewInfo object
            val reviewInfo = request.result
            manager.launchReviewFlow(activity, reviewInfo)
        }
    }
}

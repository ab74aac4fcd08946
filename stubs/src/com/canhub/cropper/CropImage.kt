// Stand-in for the CanHub image cropper's CropImage (com.canhub.cropper): no registry here serves
// that library. The app only reads a crop result; this reads it back from the result Intent.
package com.canhub.cropper

import android.content.Intent
import android.net.Uri

/** Request and result codes for a crop, and the reader of its result Intent. */
object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    /** Extra under which a failed crop puts its Exception. */
    const val CROP_IMAGE_EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR"

    /** The picture's Uri is the Intent's data; null when no Intent came back. */
    fun getActivityResult(data: Intent?): ActivityResult? = data?.let {
        ActivityResult(it.data, it.getSerializableExtra(CROP_IMAGE_EXTRA_ERROR) as? Exception)
    }

    class ActivityResult(val uriContent: Uri?, val error: Exception?)
}

// Stand-in for BitmapDescriptorFactory of the Google Maps SDK (play-services-maps), which is not on
// the class path here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * Makes marker images.
 */
object BitmapDescriptorFactory {

    /**
     * Wraps [image] as a marker image. The parameter is nullable only because callers hand on a
     * nullable value; like the SDK, a missing image is an error.
     */
    @JvmStatic
    fun fromBitmap(image: Bitmap?): BitmapDescriptor =
        BitmapDescriptor(image ?: throw NullPointerException("image must not be null"))
}

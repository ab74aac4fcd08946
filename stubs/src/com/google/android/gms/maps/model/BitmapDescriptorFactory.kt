// Stand-in for BitmapDescriptorFactory of the Google Maps SDK (play-services-maps), which is not on
// the class path here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * Makes marker images.
 */
object BitmapDescriptorFactory {

    /** Wraps [image] as a marker image. */
    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image)
}

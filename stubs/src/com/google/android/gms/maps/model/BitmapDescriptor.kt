// Stand-in for BitmapDescriptor of the Google Maps SDK (play-services-maps), which is not on the
// class path here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * A marker image, made by [BitmapDescriptorFactory].
 */
class BitmapDescriptor internal constructor(internal val bitmap: Bitmap)

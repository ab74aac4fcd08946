// Stand-in for CameraUpdate of the Google Maps SDK (play-services-maps), which is not on the class
// path here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

/**
 * A camera move, made by [CameraUpdateFactory]: the position the camera ends at.
 */
class CameraUpdate internal constructor(internal val position: CameraPosition)

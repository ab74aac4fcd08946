// Stand-in for CameraPosition of the Google Maps SDK (play-services-maps), which is not on the class
// path here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps.model

/**
 * Where the map camera looks: the centre of the view and the zoom level.
 */
data class CameraPosition(val target: LatLng, val zoom: Float)

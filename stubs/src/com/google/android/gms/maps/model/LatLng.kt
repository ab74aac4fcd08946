// Stand-in for LatLng of the Google Maps SDK (play-services-maps): the SDK is not on the class path
// here because its host, Google Play services with its map renderer, is absent. A plain point.
package com.google.android.gms.maps.model

/**
 * A point on the earth, in degrees.
 */
data class LatLng(val latitude: Double, val longitude: Double)

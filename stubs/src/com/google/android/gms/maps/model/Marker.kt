// Stand-in for Marker of the Google Maps SDK (play-services-maps), which is not on the class path
// here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps.model

/**
 * A marker on a GoogleMap. Markers are compared by identity, so they can key a map.
 */
class Marker internal constructor(
    val position: LatLng,
    val title: String?,
    internal val icon: BitmapDescriptor?
)

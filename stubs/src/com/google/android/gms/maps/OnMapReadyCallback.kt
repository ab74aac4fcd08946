// Stand-in for OnMapReadyCallback of the Google Maps SDK (play-services-maps), which is not on the
// class path here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps

/**
 * Told when the map of [SupportMapFragment.getMapAsync] is ready.
 */
interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

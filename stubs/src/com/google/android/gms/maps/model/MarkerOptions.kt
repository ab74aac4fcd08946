// Stand-in for MarkerOptions of the Google Maps SDK (play-services-maps), which is not on the class
// path here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps.model

/**
 * What a marker added through GoogleMap.addMarker looks like and where it stands.
 */
class MarkerOptions {
    internal var markerPosition: LatLng? = null
    internal var markerTitle: String? = null
    internal var markerIcon: BitmapDescriptor? = null

    fun position(latlng: LatLng): MarkerOptions = apply { markerPosition = latlng }

    fun title(title: String?): MarkerOptions = apply { markerTitle = title }

    /** Without an icon the marker is the default one. */
    fun icon(icon: BitmapDescriptor): MarkerOptions = apply { markerIcon = icon }
}

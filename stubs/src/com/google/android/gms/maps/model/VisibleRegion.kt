// Stand-in for VisibleRegion of the Google Maps SDK (play-services-maps), which is not on the class
// path here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps.model

/**
 * The part of the earth that the map view shows; [farRight] is its top right corner.
 */
class VisibleRegion internal constructor(val farRight: LatLng)

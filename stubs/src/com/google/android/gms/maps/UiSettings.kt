// Stand-in for UiSettings of the Google Maps SDK (play-services-maps), which is not on the class path
// here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps

/**
 * The map's own controls. The stand-in draws none and only keeps the settings.
 */
class UiSettings internal constructor() {
    var isMyLocationButtonEnabled = true
}

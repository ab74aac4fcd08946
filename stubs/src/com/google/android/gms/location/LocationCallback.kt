// Stand-in for LocationCallback of play-services-location: the fused location provider runs inside
// Google Play services, which is absent here, so the library is not on the class path.
package com.google.android.gms.location

/**
 * Receives the updates asked for by FusedLocationProviderClient.requestLocationUpdates.
 */
open class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}

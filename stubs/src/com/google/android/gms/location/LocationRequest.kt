// Stand-in for LocationRequest of play-services-location: the fused location provider runs inside
// Google Play services, which is absent here, so the library is not on the class path.
package com.google.android.gms.location

/**
 * How often location updates are wanted, in milliseconds, and at what accuracy.
 */
class LocationRequest private constructor() {
    var interval = 60_000L
    var fastestInterval = 10_000L
    var priority = PRIORITY_BALANCED_POWER_ACCURACY

    companion object {
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create() = LocationRequest()
    }
}

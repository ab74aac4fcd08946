// Stand-in for LocationServices of play-services-location: the fused location provider runs inside
// Google Play services, which is absent here, so the library is not on the class path.
package com.google.android.gms.location

import android.content.Context

/**
 * Entry point to the location clients.
 */
object LocationServices {

    /** A client that reads the device location from Android's LocationManager. */
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context.applicationContext)
}

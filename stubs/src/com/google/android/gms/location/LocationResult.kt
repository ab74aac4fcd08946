// Stand-in for LocationResult of play-services-location: the fused location provider runs inside
// Google Play services, which is absent here, so the library is not on the class path.
package com.google.android.gms.location

import android.location.Location

/**
 * One delivery of locations, oldest first.
 */
class LocationResult internal constructor(val locations: List<Location>)

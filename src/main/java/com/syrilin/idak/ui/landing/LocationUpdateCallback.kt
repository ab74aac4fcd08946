/*
 * Stores each location delivered by Play services location updates in the application-wide
 * currentLat and currentLng. After a batch, those fields hold the last location in the list.
 */
package com.syrilin.idak.ui.landing

import com.syrilin.idak.IdakApplzication
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.model.LatLng

class LocationUpdateCallback internal constructor() : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult?) {
        // A null result is ignored, leaving the previous coordinates in place.
        if (locationResult != null) {
            for (location in locationResult.locations) {
                val currentLatLng = LatLng(location.latitude, location.longitude)
                IdakApplzication.currentLat = location.latitude
                IdakApplzication.currentLng = location.longitude
            }
        }
    }
}

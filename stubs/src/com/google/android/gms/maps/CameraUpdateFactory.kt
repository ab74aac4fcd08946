// Stand-in for CameraUpdateFactory of the Google Maps SDK (play-services-maps), which is not on the
// class path here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

/**
 * Makes camera moves for GoogleMap.moveCamera and animateCamera.
 */
object CameraUpdateFactory {

    /** Centres the camera on [latLng] at [zoom]. */
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(CameraPosition(latLng, zoom))
}

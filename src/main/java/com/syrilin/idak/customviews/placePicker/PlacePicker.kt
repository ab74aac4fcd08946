package com.syrilin.idak.customviews.placePicker

import android.app.Activity
import android.content.Intent

/**
 * Starts the place picker: PlacePicker.IntentBuilder()...build(activity) gives the Intent to
 * start for a result; the chosen point comes back as AddressData under ADDRESS_INTENT.
 */
object PlacePicker {
    const val ADDRESS_INTENT = "ADDRESS_INTENT"
    internal const val EXTRA_LATITUDE = "latitude"
    internal const val EXTRA_LONGITUDE = "longitude"
    internal const val EXTRA_CURRENT_LATITUDE = "current_latitude"
    internal const val EXTRA_CURRENT_LONGITUDE = "current_longitude"
    internal const val EXTRA_SHOW_LAT_LONG = "show_lat_long"

    /**
     * Collects the picker settings. The map settings (zoom, marker, map type, coordinates only)
     * have no effect, as the picker has no map; it always returns coordinates.
     */
    class IntentBuilder {
        private val intent = Intent()

        /** The point the picker starts on. */
        fun setLatLong(latitude: Double, longitude: Double): IntentBuilder {
            intent.putExtra(EXTRA_LATITUDE, latitude).putExtra(EXTRA_LONGITUDE, longitude)
            return this
        }

        /** Where the device is, offered as a choice. */
        fun setCurrentLatLong(latitude: Double, longitude: Double): IntentBuilder {
            intent.putExtra(EXTRA_CURRENT_LATITUDE, latitude).putExtra(EXTRA_CURRENT_LONGITUDE, longitude)
            return this
        }

        fun showLatLong(show: Boolean): IntentBuilder {
            intent.putExtra(EXTRA_SHOW_LAT_LONG, show)
            return this
        }

        fun setMapZoom(zoom: Float): IntentBuilder = this

        fun hideMarkerShadow(hide: Boolean): IntentBuilder = this

        fun setMarkerImageImageColor(color: Int): IntentBuilder = this

        fun setMapType(mapType: MapType): IntentBuilder = this

        fun onlyCoordinates(only: Boolean): IntentBuilder = this

        fun build(activity: Activity): Intent {
            return Intent(intent).setClass(activity, PlacePickerActivity::class.java)
        }
    }
}

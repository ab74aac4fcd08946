// Stand-in for MapStyleOptions of the Google Maps SDK (play-services-maps), which is not on the class
// path here: its host, Google Play services with its map renderer, is absent.
package com.google.android.gms.maps.model

import android.content.Context
import android.content.res.Resources

/**
 * A map style given as a JSON array of styling rules.
 */
class MapStyleOptions(internal val json: String) {

    companion object {
        /**
         * Reads the style from the raw resource [resourceId].
         * @throws Resources.NotFoundException when the resource cannot be read
         */
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions {
            val text = try {
                context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
            } catch (e: java.io.IOException) {
                throw Resources.NotFoundException("Failed to read resource $resourceId: $e")
            }
            return MapStyleOptions(text)
        }
    }
}

/*
 * Works out the straight-line distance between two points given as latitude, longitude and
 * elevation. Mind the argument order: lat1, lat2, lon1, lon2, el1, el2.
 */
package com.syrilin.idak.common

object Tools {
    private const val EARTH_RADIUS_METRES = 6371000.0

    /**
     * Distance in metres between two points (haversine), taking the difference in elevation
     * (metres) into account.
     */
    fun distanceBetweenLatLng(
        lat1: Double, lat2: Double, lon1: Double, lon2: Double, el1: Double, el2: Double
    ): Double {
        val latDistance = Math.toRadians(lat2 - lat1)
        val lonDistance = Math.toRadians(lon2 - lon1)
        val a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2)
        // c is the central angle in radians; times the Earth's radius it gives the distance over
        // the sphere.
        val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        val distance = EARTH_RADIUS_METRES * c
        val height = el1 - el2
        // The height difference is added by Pythagoras: 3000 m along the ground and 4000 m up give
        // 5000 m.
        return Math.sqrt(distance * distance + height * height)
    }
}

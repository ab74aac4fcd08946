// Stand-in for FusedLocationProviderClient of play-services-location: the fused location provider
// runs inside Google Play services, which is absent here, so the library is not on the class path.
// This one asks Android's LocationManager instead, over its enabled providers, and answers with real
// Tasks of play-services-tasks. Without the location permission the Tasks fail with the
// SecurityException.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Reads the device location.
 */
class FusedLocationProviderClient internal constructor(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, List<LocationListener>>()

    /** The newest last known location of the enabled providers; null when none has one. */
    val lastLocation: Task<Location>
        get() = try {
            Tasks.forResult<Location>(lastKnownLocation())
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }

    /**
     * Sends each fix of the enabled providers to [callback] on [looper] (the calling thread's when
     * null), the last known location first. A callback asked for again replaces its earlier request.
     */
    fun requestLocationUpdates(request: LocationRequest?, callback: LocationCallback, looper: Looper?): Task<Void> {
        requireNotNull(request) { "request must not be null" }
        val target = looper ?: checkNotNull(Looper.myLooper()) { "the calling thread has no Looper" }
        removeLocationUpdates(callback)
        val registered = ArrayList<LocationListener>()
        listeners[callback] = registered
        return try {
            for (provider in locationManager.getProviders(true)) {
                if (provider == LocationManager.PASSIVE_PROVIDER) continue
                val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
                locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, target)
                registered.add(listener)
            }
            lastKnownLocation()?.let { fix ->
                Handler(target).post {
                    if (listeners[callback] === registered) callback.onLocationResult(LocationResult(listOf(fix)))
                }
            }
            Tasks.forResult<Void>(null)
        } catch (e: SecurityException) {
            removeLocationUpdates(callback)
            Tasks.forException(e)
        }
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.forEach { locationManager.removeUpdates(it) }
        return Tasks.forResult<Void>(null)
    }

    private fun lastKnownLocation(): Location? = locationManager.getProviders(true)
        .mapNotNull { locationManager.getLastKnownLocation(it) }
        .maxByOrNull { it.time }
}

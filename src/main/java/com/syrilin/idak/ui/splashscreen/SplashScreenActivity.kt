/*
 * On launch, creates the notification channel, sets up fused location updates and asks for the
 * location and camera permissions, then after 200 ms routes the user onward. A recognized deep
 * link opens a listing screen; anything else goes to the intro screen for first-time users or the
 * landing screen otherwise, and every route finishes this activity. Location fixes go from the
 * callback into IdakApplzication's static latitude and longitude. Updates are requested in
 * onResume and removed in onPause, and are requested only once the request object exists and fine
 * location is granted.
 */
package com.syrilin.idak.ui.splashscreen

import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.common.SessionManager
import com.syrilin.idak.fcm.NotificationManager
import com.syrilin.idak.ui.intro.IntroActivity
import com.syrilin.idak.ui.landing.LandingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.myListings.ListingStatusActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import java.util.Date

class SplashScreenActivity : AppCompatActivity(), KodeinAware {
    val mTag = "SplashScreenActivity"
    /**
     * The Kodein container comes from the closest context, and the sessionManager delegate
     * resolves from it on first access.
     */
    override val kodein: Kodein by closestKodein()

    private val sessionManager: SessionManager by instance()
    /**
     * Links the single permission dialog, which asks for both location and camera, to its answer
     * in onRequestPermissionsResult.
     */
    private val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 888

    private var locationManager: LocationManager? = null

    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null

    private var locationRequest: LocationRequest? = null

    /**
     * Assigned in locationConfig during onCreate, which always runs before the onResume and
     * onPause calls that use it.
     */
    private lateinit var locationCallback: LocationCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationManager.createNotificationChannel(applicationContext)

        // Runs before the first onResume, so the client, callback and request already exist when
        // startLocationUpdates first runs.
        locationConfig()
        // The no-argument Handler posts to this thread's looper, the main one here. Navigation
        // does not wait for the permission answer, and by the time appFlow runs, onResume has
        // already tried to start updates.
        Handler().postDelayed(
            {
                appFlow()
            },
            200
        )
    }

    /**
     * Only a deep link with a non-empty listingId opens a listing screen, passing the id as "data"
     * and "DeepLink" as IntentType. A missing link, an unknown path or an absent or empty
     * listingId falls back to executeNormalAppFlow. Deep-link branches finish this screen too, so
     * the target is the task root and its Back opens the landing screen.
     */
    fun appFlow() {
        var deeplinkIntent = intent
        var data = deeplinkIntent.data
        if (data != null) {
            // Only the path and the listingId query parameter affect routing. For example, a path
            // of /openListingInfo with listingId=42 opens ListingDetailsActivity with "data" set
            // to "42".
            var deeplinkUri = Uri.parse(data.toString())
            var deeplinkHost = deeplinkUri.authority
            var deeplinkPath = deeplinkUri.path
            var deeplinkscheme = deeplinkUri.scheme
            if (deeplinkPath == "/openListingInfo") {
                var listingId = deeplinkUri.getQueryParameter("listingId")
                if (listingId != null && listingId != "") {
                    val intent = Intent(this, ListingDetailsActivity::class.java)
                    intent.putExtra("data", listingId)
                    intent.putExtra("IntentType", "DeepLink")
                    startActivity(intent)
                    finish()
                } else {
                    executeNormalAppFlow()
                }
            } else if (deeplinkPath == "/openListingStatus") {
                var listingId = deeplinkUri.getQueryParameter("listingId")
                if (listingId != null && listingId != "") {
                    val intent = Intent(this, ListingStatusActivity::class.java)
                    intent.putExtra("data", listingId)
                    intent.putExtra("IntentType", "DeepLink")
                    startActivity(intent)
                    finish()
                } else {
                    executeNormalAppFlow()
                }
            } else {
                executeNormalAppFlow()
            }
            // Logs the full link after whichever branch ran.
            Log.d(mTag, data.toString())
        } else {
            executeNormalAppFlow()
        }

        // This reads the launching intent, not the local ones built above. A "data" extra of "abc"
        // shows a toast reading 3.
        val stringExtra = intent.getStringExtra("data")
        stringExtra?.let {
            Toast.makeText(this, it.length.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * If the request is missing, this only builds it, and updates start on the next onResume.
     */
    private fun startLocationUpdates() {
        val request = locationRequest
        if (request != null) {
            // Without the location permission nothing is requested; granting it resumes this screen.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationProviderClient?.requestLocationUpdates(
                    request,
                    locationCallback,
                    null
                )
            }
        } else {
            createLocationRequest()
        }
    }

    private fun locationConfig() {
        getLocationPermission()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        setUpLocationCallback()
        createLocationRequest()
    }

    private fun createLocationRequest() {
        // Asks for a fix about every 10 s, accepting them no faster than one per 5 s, at balanced
        // power accuracy.
        locationRequest = LocationRequest.create()?.apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
    }

    private fun setUpLocationCallback() {
        locationCallback = object : LocationCallback() {
            // A null result is ignored. Each fix in a batch overwrites the shared coordinates, so
            // the last location in the list is what remains.
            override fun onLocationResult(locationResult: LocationResult?) {
                locationResult ?: return
                for (location in locationResult.locations) {
                    var loc = LatLng(location.latitude, location.longitude)
                    IdakApplzication.currentLat = location.latitude
                    IdakApplzication.currentLng = location.longitude
                }
            }
        }
    }

    /**
     * The flag is set here only when both location and camera are already granted; otherwise one
     * dialog asks for both and the outcome arrives in onRequestPermissionsResult.
     */
    private fun getLocationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) ==
            PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CAMERA
            ) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            IdakApplzication.mLocationPermissionGranted = true
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.CAMERA
                ),
                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION -> {
                // Only grantResults[0] is checked, which is fine location because it comes first
                // in the requested array. The camera result is ignored here, an empty array from
                // an interrupted request changes nothing, and the flag is never set back to false.
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        IdakApplzication.mLocationPermissionGranted = true
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        startLocationUpdates()
    }

    override fun onPause() {
        super.onPause()
        // Updates started in onResume stop while this screen is not in front.
        mFusedLocationProviderClient?.removeLocationUpdates(locationCallback)
    }

    private fun executeNormalAppFlow(){
        if (sessionManager.isFirstTimeUser) {
            sessionManager.firstOpenDate = Date(System.currentTimeMillis())
            var message = "Start idak messagea " + intent.getStringExtra("data")
            print(message)
            // Finishing means Back from the intro or landing screen does not return to the splash
            // screen.
            startActivity(Intent(this, IntroActivity::class.java))
            finish()
        } else {
            startActivity(Intent(this, LandingActivity::class.java))
            finish()
        }
    }
}

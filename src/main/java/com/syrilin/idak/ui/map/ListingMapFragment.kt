/*
 * Shows listings as markers on a Google map and reloads them as the camera moves or as the device
 * location becomes known. The map arrives asynchronously. onMapReady then sets up the info window
 * adapter and click handler, styles the map, records the first camera center and asks for the
 * device location. Camera changes and the first location fix both go through loadNearbyPositions,
 * which asks ListingMapViewModel for listings within a radius of the camera center. Its
 * listingList LiveData then redraws the markers and refills markerMap, which links each marker to
 * its Listing. Location updates run only between onResume and onPause.
 */
package com.syrilin.idak.ui.map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.syrilin.idak.IdakApplzication
import com.syrilin.idak.R
import com.syrilin.idak.common.Tools
import com.syrilin.idak.model.Listing
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.bdom.tools.utilitymethods.ScreenUtils
import com.bumptech.glide.Glide
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/**
 * onLoadingListner receives each value from the view model's loadingObserver; the default lambda
 * ignores it.
 */
class ListingMapFragment(val onLoadingListner: (isLoading:Boolean)->Unit = {}) : Fragment(), OnMapReadyCallback ,KodeinAware {

    override val kodein by closestKodein()

    // Resolved from the closest Kodein on first access, which happens in initializeUi.
    private val viewModelFactory: ListingMapViewModelFactory by instance()



    private val mTag = javaClass.simpleName
    // Both ids are read from the fragment arguments in onCreateView, are null when a key is
    // absent, and are passed unchanged to every nearby request.
    private var categoryId : String? = null
    private var mainCategoryId : String? = null

    // Request code that onRequestPermissionsResult matches to recognise the answer to the
    // fine-location prompt.
    private val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 888
    private val DEFAULT_ZOOM = 14f
    private val MARKER_WIDTH = 100
    private val MARKER_HEIGHT = 100
    // Fallback radius used when the visible region can't be measured; MAX_NEARBY_RADIUS caps the
    // measured one.
    private val NEARBY_RADIUS = 1000
    private val MAX_NEARBY_RADIUS = 6000.0


    private var mFusedLocationProviderClient: FusedLocationProviderClient? = null
    lateinit var viewModel: ListingMapViewModel

    // A default location to use when the device location is not available.
    private val mDefaultLocation = LatLng(6.9270790, 79.8612440)
    // Set true either at check time or when the user grants the request; it gates the My Location
    // layer, the lastLocation read and location updates.
    private var mLocationPermissionGranted: Boolean = false

    // The geographical location where the device is currently located. That is, the last-known location retrieved by the Fused Location Provider.
    private var mLastKnownLocation: Location? = null
    private var locationRequest: LocationRequest? = null
    private var firstLocationCallbackExecuted = false
    // Shared by the lastLocation path and the location callback, so only the first fix from
    // whichever arrives first moves the camera; later fixes leave the user's view where it is.
    private var cameraMovedFirstTime = false

    private var mMap : GoogleMap? = null
    // Camera target at the last load that passed the distance check; first set in onMapReady and
    // compared against every later camera center.
    private var oldCenterPosition : LatLng? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        categoryId = arguments?.getString("categoryId")
        mainCategoryId = arguments?.getString("mainCategoryId")

        return inflater.inflate(R.layout.fragment_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewModel must exist before observeData and before any map or location callback, because
        // all of them call into it.
        initializeUi()
        locationConfig()
        observeData()
    }

    private fun initializeUi(){
        viewModel = ViewModelProvider(this,viewModelFactory).get(ListingMapViewModel::class.java)
    }

    private fun observeData(){

        viewModel.listingList.observe(
            viewLifecycleOwner,
            Observer {
                Log.d(mTag,it.isEmpty().toString())
                // The new list replaces the markers of the last one.
                mMap?.clear()
                markerMap.clear()
                for (listing in it){
                    // Listings without a location get no marker.
                    if(listing.location != null){
                        val latLngResponse = LatLng(listing.location!!.lat,listing.location!!.lng)
                        try {
                            // An empty category list throws IndexOutOfBoundsException when
                            // category[0] is read; it is caught, so only that listing is skipped.
                            // A null icon URL becomes an empty string, which addMarker treats as
                            // having no icon.
                            addMarker(
                                latLngResponse,listing,listing.category[0].mapMarkerIconUrl ?: ""
                            )
                        }catch (exception : IndexOutOfBoundsException){
                            exception.printStackTrace()
                        }

                    }
                }
            })

        // Forwards each loading flag unchanged to onLoadingListner.
        viewModel.loadingObserver.observe(
            requireActivity(),
            Observer {
               if(it){
                   onLoadingListner(true)

               }else{
                   onLoadingListner(false)
               }
            })

    }



    private fun locationConfig() {
        // Get the SupportMapFragment and request notification when the map is ready to be used.
        val map = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // getMapAsync returns at once and onMapReady runs later, so mMap stays null until then and
        // map calls guard for that.
        map.getMapAsync(this)
        // If permission is already granted the flag is set now; otherwise the answer arrives in
        // onRequestPermissionsResult.
        getLocationPermission()
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireContext())
        // The callback and the request are built here so that startLocationUpdates in onResume can
        // use them.
        setUpLocationCallback()
        createLocationRequest()
    }


    /**
     * Prompts the user for permission to use the device location.
     */
    private fun getLocationPermission() {
        /*
         * Request location permission, so that we can get the location of the
         * device. The result of the permission request is handled by a callback,
         * onRequestPermissionsResult.
         */
        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // The adapter receives markerMap, the same map that this fragment fills and clears.
        googleMap.setInfoWindowAdapter(CustomInfoWindowAdapter(requireActivity(), markerMap))

        if (mMap != null) {
            val uiSettings = mMap!!.uiSettings
            if (uiSettings != null) {
                // The built-in My Location button is hidden; focusOnMyLocation can recentre the
                // map from outside instead.
                uiSettings.isMyLocationButtonEnabled = false
            }
        }
        if (mMap != null) {
            mMap!!.setOnInfoWindowClickListener(object: GoogleMap.OnInfoWindowClickListener {
                override fun onInfoWindowClick(marker: Marker) {
                    // A marker missing from markerMap gives null, so the intent then carries a
                    // null "data" extra.
                    val selectedListing = markerMap.get(marker)
                    val detailIntent = Intent(context,ListingDetailsActivity::class.java)
                    detailIntent.putExtra("data",selectedListing?._id)
                    startActivity(detailIntent)
                }
            })
        }

        // Turn on the My Location layer and the related control on the map.
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            mMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.style_json))
            if (mLocationPermissionGranted) {
                if (mMap != null) {
                    mMap!!.isMyLocationEnabled = true
                }
            }
            // Recorded before any load so that loadNearbyPositions has a previous center to
            // measure from.
            oldCenterPosition = mMap?.cameraPosition?.target

        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
            Log.d(mTag, "Success Styling Failed : ${e.printStackTrace()}")
        }

        // Get the current location of the device and set the position of the map.
        getDeviceLocation()
        setUpMapListeners()
    }

    private fun setUpMapListeners() {
        if (mMap != null) {
            // Every camera change, including the programmatic move to the first fix, checks
            // whether the center has moved far enough to reload.
            mMap!!.setOnCameraChangeListener(object: GoogleMap.OnCameraChangeListener {
                override fun onCameraChange(cameraPosition: CameraPosition) {
                    loadNearbyPositions(cameraPosition,true)
                }
            })
        }
    }

    private val RELOAD_MAP_MARKERS_DISTANCE = 3000

    // For example, a center 3500 from the old one (above 3000) reloads and becomes the new old
    // center. A center 2000 away reloads only when considerReloadDistance is false, and then
    // oldCenterPosition stays unchanged, so the next drift is still measured from the older point.
    private fun loadNearbyPositions(cameraPosition: CameraPosition, considerReloadDistance: Boolean) {
        val centerLatLng = cameraPosition.target
        // A center with either coordinate exactly 0.0, e.g. (0.0, 0.0), loads nothing.
        if (centerLatLng.latitude != 0.0 && centerLatLng.longitude != 0.0) {
            val radius = calculateNearbyRadius(centerLatLng)

            //If center position has moved more than RELOAD_MAP_MARKERS_DISTANCE from the previous load position, markers have to reload.
            //Otherwise they reload only when considerReloadDistance is false.
            val distance = Tools.distanceBetweenLatLng(
                oldCenterPosition!!.latitude,
                centerLatLng.latitude,
                oldCenterPosition!!.longitude,
                centerLatLng.longitude,
                0.0,
                0.0
            )
            Log.d("distanceBetweenLatLng", distance.toString())
            if (distance > RELOAD_MAP_MARKERS_DISTANCE) {
                oldCenterPosition = centerLatLng
                viewModel.getNearbyListing(centerLatLng.latitude,centerLatLng.longitude,radius.toInt(),categoryId
                    ,mainCategoryId)
            }else if(!considerReloadDistance){
                viewModel.getNearbyListing(centerLatLng.latitude,centerLatLng.longitude,radius.toInt(),categoryId
                    ,mainCategoryId)
            }
            Log.d(mTag,oldCenterPosition.toString())
        }
    }

    /**
     * Return the distance between the center and the farRight corner of the visible region,
     * capped at MAX_NEARBY_RADIUS
     * @param centerLatLng
     * @return
     */
    private fun calculateNearbyRadius(centerLatLng: LatLng): Double {
        // A null projection, region or farRight all end in the NullPointerException from
        // farRight!!, which falls back to NEARBY_RADIUS. A measured 8000 is capped to 6000.0,
        // while 2500 is used as is; the caller truncates the result with toInt.
        val projection = mMap?.projection
        val bounds = projection?.visibleRegion
        val farRight = bounds?.farRight
        return try {
            val distance = Tools.distanceBetweenLatLng(
                centerLatLng.latitude,
                farRight!!.latitude,
                centerLatLng.longitude,
                farRight.longitude,
                0.0,
                0.0
            )
            if (distance > MAX_NEARBY_RADIUS) MAX_NEARBY_RADIUS else distance
        } catch (e: NullPointerException) {
            NEARBY_RADIUS.toDouble()
        }
    }


    /**
     * Handles the result of the request for location permissions.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any other request code skips the flag update but still reaches getDeviceLocation below.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true
                if (mMap != null) {
                    mMap!!.isMyLocationEnabled = true
                }

            }
        }
        // Runs after a grant or a denial; after a denial the permission check inside makes it do
        // nothing.
        getDeviceLocation()
    }

    private fun getDeviceLocation() {
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        try {
            if (mLocationPermissionGranted) {
                // lastLocation may complete with a null result when no fix is available; that case
                // takes the default-location branch.
                val locationResult = mFusedLocationProviderClient?.lastLocation
                if (locationResult != null) {
                    locationResult.addOnCompleteListener(object : OnCompleteListener<Location> {
                        override fun onComplete(task: Task<Location>) {
                            if (task.isSuccessful && task.result != null) {
                                // Set the map's camera position to the current location of the device.
                                mLastKnownLocation = task.result
                                val currentLatLng = LatLng(mLastKnownLocation!!.latitude,mLastKnownLocation!!.longitude)
                                if(!cameraMovedFirstTime){
                                    moveCamera(currentLatLng, DEFAULT_ZOOM)
                                    cameraMovedFirstTime = true
                                }
                                IdakApplzication.setCurrentLocation(currentLatLng)

                                /**load data**/
                                viewModel.apiParametersModel.categoryId = categoryId

                                // Forces a load at the current camera center whatever the reload
                                // distance, so listings appear as soon as a location is known.
                                loadMoreFromCurrentArea()
                            } else {
                                Log.d(mTag, "Current location is null. Using defaults.")
                                Log.e(mTag, "Exception: %s", task.exception)
                                if (mMap != null) {
                                    // The camera falls back to mDefaultLocation at DEFAULT_ZOOM;
                                    // this branch makes no direct request for listings.
                                    mMap!!.moveCamera(CameraUpdateFactory
                                        .newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM))
                                }
                                if (mMap != null) {
                                    val uiSettings = mMap!!.uiSettings
                                    if (uiSettings != null) {
                                        uiSettings.isMyLocationButtonEnabled = false
                                    }

                                }
                            }
                        }
                    })
                }
            }
        } catch (e: SecurityException) {
            // A SecurityException from the location client is logged, and no location is used.
            Log.e("${mTag}Exception: %s", e.message ?: getString(R.string.fallback_error))
        }
    }

    private lateinit var locationCallback: LocationCallback

    private fun createLocationRequest() {
        locationRequest = LocationRequest.create()?.apply {
            // Updates come about every 10 s, never faster than every 5 s, at balanced power
            // accuracy.
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
    }

    private fun startLocationUpdates() {
        // When locationRequest is null, this call only creates it, and updates start on the next
        // onResume.
        if (locationRequest != null) {
            // Without the permission no updates are requested; granting it resumes the fragment.
            if (mLocationPermissionGranted) locationCallback.let {
                mFusedLocationProviderClient?.requestLocationUpdates(locationRequest, it, null)
            }
        }else{
            createLocationRequest()
        }
    }

    private fun setUpLocationCallback() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult != null) {
                    // Each fix in a batch updates the stored current location. Only the first fix
                    // of all recentres the map, and only if lastLocation hasn't already done so.
                    // No listings are loaded from here.
                    for (location in locationResult.locations) {
                        val currentLatLng = LatLng(location.latitude, location.longitude)
                        if(!cameraMovedFirstTime){
                            moveCamera(currentLatLng, DEFAULT_ZOOM)
                            cameraMovedFirstTime = true
                        }
                        IdakApplzication.setCurrentLocation(currentLatLng)
                        if(!firstLocationCallbackExecuted){
                            firstLocationCallbackExecuted = true


                        }
                    }

                }
            }
        }
    }

    // Marker-to-Listing lookup shared with the info window adapter and the click listener; it is
    // cleared together with the map on every new list.
    private val markerMap = HashMap<Marker,Listing>()




    // Without an icon URL the marker is added at once with the default pin. With one, the icon is
    // fetched on the IO dispatcher and the marker is added later on the main thread, so markers
    // can appear in any order.
    private fun addMarker(latlng: LatLng, listing: Listing, mapMarkerIconUrl : String?) {

       val markerOptions =  MarkerOptions().position(latlng).title(listing.title)


        if(mapMarkerIconUrl != null && mapMarkerIconUrl != "" ){
            // Load the icon off the main thread, then add the marker on the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                val bitmap = getBitmapFromUrl(mapMarkerIconUrl)
                // An icon that failed to load leaves the default marker.
                bitmap?.let { markerOptions.icon(BitmapDescriptorFactory.fromBitmap(it)) }
                withContext(Dispatchers.Main){
                    // A marker of a list that a newer one has replaced is not added.
                    if (viewModel.listingList.value?.any { it === listing } != true) return@withContext
                    try {
                        val marker = mMap?.addMarker(markerOptions)
                        markerMap.put(marker!!,listing)
                    }catch (exception : Exception){
                        exception.printStackTrace()
                    }

                }
            }
        }else{
           // When mMap is still null no marker is created and nothing is recorded.
           mMap?.addMarker(markerOptions)?.let { markerMap[it] = listing }
        }

    }

    // Blocks the calling thread until Glide delivers the bitmap, so it must not run on the main
    // thread; addMarker calls it from Dispatchers.IO. The 38 by 46 dp size is converted to pixels
    // for the current screen, and any failure returns null.
    @SuppressLint("CheckResult")
    internal fun getBitmapFromUrl(iconUrl : String): Bitmap? {
        return try {
            Glide.with(this)
                .asBitmap()
                .load(iconUrl)
                .into(ScreenUtils.dpToPx(38f),ScreenUtils.dpToPx(46f))
                .get()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun moveCamera(latLng: LatLng, zoom: Float) {
        if (mMap != null) {
            mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom))
        }
    }

    fun focusOnMyLocation() {
        if (mMap != null) {
            // Animates rather than jumps, to the position held by IdakApplzication.currentLat and
            // currentLng.
            mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(IdakApplzication.currentLat,IdakApplzication.currentLng),DEFAULT_ZOOM))
        }
    }

    // Public entry for a forced reload at the current center; it does nothing before the map is
    // ready.
    fun loadMoreFromCurrentArea(){
        val cameraPosition = mMap?.cameraPosition

        if(cameraPosition != null){
            loadNearbyPositions(cameraPosition,false)
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with startLocationUpdates in onResume so that updates run only while the fragment
        // is resumed.
        stopLocationUpdates()
    }

    private fun stopLocationUpdates() {
        mFusedLocationProviderClient?.removeLocationUpdates(locationCallback)
    }

    override fun onResume() {
        super.onResume()
        startLocationUpdates()
    }




}

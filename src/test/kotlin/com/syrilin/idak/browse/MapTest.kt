/*
 * Checks the nearby map opened from the listing screen's menu, with the device position faked
 * through Robolectric's shadow location manager. The menu's started intent is launched by hand as
 * NearbyListingActivity. The test then reaches the SupportMapFragment inside ListingMapFragment
 * and keeps the GoogleMap from getMapAsync so it can move the camera. Markers are looked up afresh
 * on each check as direct children of the map view, matched by content description. Loads run in
 * the background, so every check waits with waitUntil.
 */
package com.syrilin.idak.browse

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.syrilin.idak.R
import com.syrilin.idak.browse.Browse.started
import com.syrilin.idak.browse.Browse.app
import com.syrilin.idak.browse.Browse.browseIntent
import com.syrilin.idak.waitUntil
import com.syrilin.idak.ui.listing.ListingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.map.ListingMapFragment
import com.syrilin.idak.ui.map.NearbyListingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Nearby listings on the map, opened from the listing screen's menu. */
@RunWith(RobolectricTestRunner::class)
class MapTest {

    @Before
    fun server() {
        StubServer.startOnce()
        StubServer.reset()
    }

    @Test
    fun mapMarksListingsAroundMeOpensTheirDetailsAndFollowsTheCamera() {
        // The device stands next to the sea-view apartment in Colombo.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        // With fine location granted above, this enabled GPS provider and its last known fix are
        // the position the screen works from.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 6.9006
            longitude = 79.8535
            time = System.currentTimeMillis()
        })
        val listing = Robolectric.buildActivity(ListingActivity::class.java, browseIntent("sc_places_all")).setup().get()
        shadowOf(listing).clickMenuItem(R.id.nearby)
        // Robolectric only records the activity the menu asked for; started returns that intent,
        // which is launched here.
        val activity = Robolectric.buildActivity(NearbyListingActivity::class.java, started(listing)).setup().get()
        val listingMap = activity.supportFragmentManager.findFragmentById(R.id.container) as ListingMapFragment
        val mapFragment = listingMap.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Set only once the callback has run. The later map!! uses rely on that having happened by
        // then.
        var map: GoogleMap? = null
        mapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                map = googleMap
            }
        })
        val mapView = mapFragment.requireView() as ViewGroup
        // Scans only the map view's direct children and returns the first whose content
        // description equals the title, or null.
        fun marker(title: String) = (0 until mapView.childCount).map { mapView.getChildAt(it) }.firstOrNull { it.contentDescription == title }

        // Both Colombo listings get markers near the fix. The drill, checked next, must not.
        waitUntil { marker("Sea-view apartment in Colombo 3") != null && marker("Room near University of Colombo") != null }
        assertNull(marker("Cordless drill set"))
        marker("Sea-view apartment in Colombo 3")!!.performClick()
        // After the marker click, clicking the map view's last child is what opens the listing's
        // details.
        mapView.getChildAt(mapView.childCount - 1).performClick()
        val details = started(activity)
        assertEquals(ListingDetailsActivity::class.java.name, details.component!!.className)
        // The details screen gets the listing id in the data extra; lst_1001 is the sea-view
        // apartment.
        assertEquals("lst_1001", details.getStringExtra("data"))

        // Moving the map far enough loads the listings of the new area; focus brings it back to me.
        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(7.2906, 80.6337), 14f))
        waitUntil { marker("Family house with garden, Kandy") != null }
        activity.findViewById<View>(R.id.btnFocusOnMyLocation).performClick()
        // Focus puts the camera target exactly on the last known fix, 6.9006, 79.8535.
        assertEquals(LatLng(6.9006, 79.8535), map!!.cameraPosition.target)
        // The ids in the view model's current list, or null before any list has arrived.
        val around = { listingMap.viewModel.listingList.value?.map { it._id } }
        waitUntil { around() == listOf("lst_1001", "lst_1003") }
        // "Search this area" asks again where the camera is, however little it moved.
        val shown = listingMap.viewModel.listingList.value
        activity.findViewById<View>(R.id.btnLoadMore).performClick()
        waitUntil { listingMap.viewModel.listingList.value !== shown }
        assertEquals(listOf("lst_1001", "lst_1003"), around())
        // Each list replaces the markers of the last; markers come in as their icons load, so the last ones get time.
        val settled = System.currentTimeMillis() + 1000
        waitUntil { System.currentTimeMillis() > settled && marker("Sea-view apartment in Colombo 3") != null }
        // Exactly one apartment marker is expected; two would mean the earlier list's markers were
        // kept alongside the new ones.
        assertEquals(1, (0 until mapView.childCount).count { mapView.getChildAt(it).contentDescription == "Sea-view apartment in Colombo 3" })
    }
}

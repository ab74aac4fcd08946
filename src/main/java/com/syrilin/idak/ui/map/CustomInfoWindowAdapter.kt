/*
 * Builds the custom window Google Maps shows above a tapped marker. Each call to getInfoWindow
 * inflates a new layout, finds the marker's listing in the shared marker-to-listing map, sets the
 * title and, when the listing has images, loads its first category's icon with Glide.
 */
package com.syrilin.idak.ui.map

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.syrilin.idak.R
import com.syrilin.idak.model.Listing
import com.bumptech.glide.Glide
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class CustomInfoWindowAdapter(
    val activity: FragmentActivity,
    val markerMap: HashMap<Marker, Listing>
) :
    GoogleMap.InfoWindowAdapter {
    /**
     * Set again on every getInfoWindow call, so it holds only the most recently built window.
     */
    private lateinit var infoView: View
    override fun getInfoWindow(marker: Marker): View {
        val inflater = activity.layoutInflater
        infoView = inflater.inflate(R.layout.custom_info_view, null)
        // A marker missing from markerMap gives null here, so the title is set to null and no icon
        // is loaded.
        val listing: Listing? = markerMap[marker]
        val tvTitle = infoView.findViewById<TextView>(R.id.txtMarkerTitile)
        tvTitle.text = listing?.title
        val imgVIcon = infoView.findViewById<ImageView>(R.id.imgIcon)
        // The icon of the first category is shown only when the listing has images
        if (listing?.imageUrls?.isNotEmpty() == true) {
            Glide.with(infoView)
                .load(listing.category!![0].iconUrl)
                .into(imgVIcon)
        }
        return infoView
    }

    override fun getInfoContents(marker: Marker): View? {
        TODO("not implemented")
    }
}

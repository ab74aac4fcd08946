// Stand-in for GoogleMap of the Google Maps SDK (play-services-maps): the SDK is not on the class path
// here because its host, Google Play services with its map renderer, is absent. It draws no map. It
// keeps the camera, the settings and the markers, shows each marker as a plain view at its projected
// place in the map view, and calls the listeners as the SDK does: a tap on a marker shows its info
// window, a tap on the info window reaches the info-window click listener, and a camera move is
// reported after the call that made it.
package com.google.android.gms.maps

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import org.json.JSONArray
import org.json.JSONException

/**
 * The map of a [SupportMapFragment], drawn into its [container].
 */
class GoogleMap internal constructor(private val container: FrameLayout) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val markerViews = LinkedHashMap<Marker, View>()
    private var infoWindow: Pair<Marker, View>? = null
    private var infoWindowAdapter: InfoWindowAdapter? = null
    private var infoWindowClickListener: OnInfoWindowClickListener? = null
    private var cameraChangeListener: OnCameraChangeListener? = null

    val uiSettings = UiSettings()

    /** The stand-in knows no device position, so the my-location layer shows nothing. */
    var isMyLocationEnabled = false

    /** Starts over (0, 0), as the SDK's camera does. */
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set

    /** Uses the display size until the map view is laid out. */
    val projection: Projection
        get() {
            val metrics = container.resources.displayMetrics
            val width = if (container.width > 0) container.width else metrics.widthPixels
            val height = if (container.height > 0) container.height else metrics.heightPixels
            return Projection(cameraPosition, width, height, metrics.density)
        }

    init {
        container.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> placeOverlays() }
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        infoWindowClickListener = listener
    }

    fun setOnCameraChangeListener(listener: OnCameraChangeListener?) {
        cameraChangeListener = listener
    }

    /**
     * Returns whether [style] is a valid style (a JSON array); null clears the style. No map is
     * drawn, so a style changes nothing on screen.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean = style == null || try {
        JSONArray(style.json)
        true
    } catch (e: JSONException) {
        false
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.position
        placeOverlays()
        val moved = cameraPosition
        mainHandler.post { cameraChangeListener?.onCameraChange(moved) }
    }

    /** No frames are drawn, so the animation ends at once, as [moveCamera]. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addMarker(options: MarkerOptions): Marker {
        val position = requireNotNull(options.markerPosition) { "MarkerOptions needs a position" }
        val marker = Marker(position, options.markerTitle, options.markerIcon)
        val bitmap = marker.icon?.bitmap
        val view = ImageView(container.context)
        if (bitmap != null) {
            view.setImageBitmap(bitmap)
            view.layoutParams = FrameLayout.LayoutParams(bitmap.width, bitmap.height)
        } else {
            val size = (DEFAULT_MARKER_DP * container.resources.displayMetrics.density).toInt()
            view.setImageDrawable(ColorDrawable(DEFAULT_MARKER_COLOR))
            view.layoutParams = FrameLayout.LayoutParams(size, size)
        }
        view.contentDescription = marker.title
        view.setOnClickListener { showInfoWindow(marker) }
        markerViews[marker] = view
        container.addView(view)
        placeOverlays()
        return marker
    }

    /** Removes every marker and the info window, as the SDK's clear does. */
    fun clear() {
        markerViews.values.forEach { container.removeView(it) }
        markerViews.clear()
        infoWindow?.let { container.removeView(it.second) }
        infoWindow = null
    }

    /** Shows the adapter's window of [marker] above it, replacing the one shown. */
    private fun showInfoWindow(marker: Marker) {
        val view = infoWindowAdapter?.getInfoWindow(marker) ?: return
        infoWindow?.let { container.removeView(it.second) }
        view.setOnClickListener { infoWindowClickListener?.onInfoWindowClick(marker) }
        container.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        infoWindow = marker to view
        placeOverlays()
    }

    /** Puts each marker view with its bottom centre on its point, and the info window above it. */
    private fun placeOverlays() {
        val current = projection
        for ((marker, view) in markerViews) {
            val point = current.toScreenLocation(marker.position)
            view.translationX = point.x - view.layoutParams.width / 2f
            view.translationY = point.y - view.layoutParams.height
        }
        infoWindow?.let { (marker, view) ->
            val point = current.toScreenLocation(marker.position)
            val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            view.measure(unspecified, unspecified)
            view.translationX = point.x - view.measuredWidth / 2f
            view.translationY = point.y - (markerViews[marker]?.layoutParams?.height ?: 0) - view.measuredHeight
        }
    }

    /** Gives the views of info windows. */
    interface InfoWindowAdapter {
        /** The whole window, or null for none. */
        fun getInfoWindow(marker: Marker): View?

        /** The window's contents; the stand-in shows only [getInfoWindow]. */
        fun getInfoContents(marker: Marker): View?
    }

    interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    interface OnCameraChangeListener {
        fun onCameraChange(cameraPosition: CameraPosition)
    }

    private companion object {
        const val DEFAULT_MARKER_DP = 24
        val DEFAULT_MARKER_COLOR = Color.rgb(219, 68, 55)
    }
}

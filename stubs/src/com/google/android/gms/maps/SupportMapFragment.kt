// Stand-in for SupportMapFragment of the Google Maps SDK (play-services-maps): the SDK is not on the
// class path here because its host, Google Play services with its map renderer, is absent. Its view
// is a plain FrameLayout that the GoogleMap stand-in puts its marker views into.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * A fragment that shows a [GoogleMap].
 */
class SupportMapFragment : Fragment() {

    private var map: GoogleMap? = null
    private val waiting = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        map = GoogleMap(view as FrameLayout)
        waiting.forEach { deliver(it) }
        waiting.clear()
    }

    override fun onDestroyView() {
        map = null
        super.onDestroyView()
    }

    /**
     * Hands the map to [callback] on the main thread, once this fragment's view exists.
     */
    fun getMapAsync(callback: OnMapReadyCallback) {
        if (map != null) deliver(callback) else waiting.add(callback)
    }

    private fun deliver(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { map?.let { callback.onMapReady(it) } }
    }
}

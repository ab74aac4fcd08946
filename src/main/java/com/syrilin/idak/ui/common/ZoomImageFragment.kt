/*
 * Shows one image, loaded with Glide from the URL that newInstance stores, and scales it with a
 * pinch. onViewCreated loads the image and routes every touch on the root view to a
 * ScaleGestureDetector. Each scale event multiplies the running scale field by the gesture's
 * factor, clamps it and applies the result to both axes of the image view, so zoom is always about
 * the view's pivot and never pans.
 */
package com.syrilin.idak.ui.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.syrilin.idak.R

/**
 * One page of the full-screen image viewer: a single image that can be pinched to zoom between 1x
 * and 4x. The image URL is kept in the arguments, so it survives the fragment being recreated.
 */
class ZoomImageFragment : Fragment() {

    /**
     * Running zoom shared by all scale events of this fragment; starting at 1 means the first
     * pinch scales from the image's natural size.
     */
    private var scale = 1f

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_zoom_image, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView = view.findViewById<ImageView>(R.id.zoomImage)
        Glide.with(imageView).load(arguments?.getString(ARG_URL)).into(imageView)

        val scaleDetector = ScaleGestureDetector(requireContext(),
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // Clamped product, for example a factor of 1.5 at scale 3 gives 4.5, held to
                    // 4, and a factor of 0.5 at scale 1.5 gives 0.75, held to 1, so the image
                    // never shrinks below its laid-out size.
                    scale = (scale * detector.scaleFactor).coerceIn(1f, 4f)
                    imageView.scaleX = scale
                    imageView.scaleY = scale
                    return true
                }
            })
        // The listener hands each touch to the detector and returns its answer as whether the
        // event was consumed.
        view.setOnTouchListener { _, event -> scaleDetector.onTouchEvent(event) }
    }

    companion object {
        private const val ARG_URL = "url"

        /**
         * The factory is typed to return Fragment, so callers need no reference to this class
         * beyond the call.
         */
        fun newInstance(url: String): Fragment = ZoomImageFragment().apply {
            arguments = Bundle().apply { putString(ARG_URL, url) }
        }
    }
}

/*
 * Shows a full-screen dialog that pages through image strings with a ViewPager and a circle
 * indicator, opening at a chosen index. display packs the list and start index into arguments and
 * shows the dialog at once. onCreate reads them back, and onViewCreated wires the pager only when
 * there are images. Each page is a ZoomImageFragment created by the inner adapter under
 * childFragmentManager, so the pages belong to this dialog.
 */
package com.syrilin.idak.ui.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syrilin.idak.R
import me.relex.circleindicator.CircleIndicator

class ImageViewDialogFragment : DialogFragment() {

    private lateinit var imageFragmentAdapter: ImageFragmentAdapter
    private var imageList: ArrayList<String>? = null
    private var position: Int? = null

    override fun onStart() {
        super.onStart()
        // Done after super.onStart, when the dialog window exists, to stretch it to the full
        // screen size.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
        // Get image list and position from the arguments
        position = arguments?.getInt("position")
        // With null arguments both fields stay null; a bundle lacking "position" would yield 0.
        imageList = arguments?.getStringArrayList("imageList")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_image_view_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager is set up only for a non-empty list; display always stores both keys, so
        // position!! has a value here, e.g. position 2 of five images opens on the third page.
        if (!imageList.isNullOrEmpty()) {
            // Create image fragment adapter instance
            imageFragmentAdapter = ImageFragmentAdapter(childFragmentManager, imageList!!)
            // set adapter to viewpager
            requireView().findViewById<ViewPager>(R.id.zoomViewPager).adapter = imageFragmentAdapter

            // Setup Circle indicator
            requireView().findViewById<CircleIndicator>(R.id.zoomIndicator)
                .setViewPager(requireView().findViewById<ViewPager>(R.id.zoomViewPager))

            // jump to current item position
            requireView().findViewById<ViewPager>(R.id.zoomViewPager).currentItem = position!!
        }

        // Wired outside the list check so the dialog can still be dismissed when there are no
        // images.
        requireView().findViewById<ImageView>(R.id.btnClose)
            .setOnClickListener { dismiss() }
    }

    // Inner Adapter Class
    inner class ImageFragmentAdapter(
        fragmentManager: FragmentManager?,
        private val imageList: List<String>
    ) : FragmentPagerAdapter(fragmentManager!!) {
        override fun getCount(): Int {
            return imageList.size
        }

        /**
         * Pages are requested by index as the pager needs them; each gets a new ZoomImageFragment
         * for that image string.
         */
        override fun getItem(position: Int): Fragment {
            return ZoomImageFragment.newInstance(imageList[position])
        }

    }

    companion object {
        fun display(
            fragmentManager: FragmentManager,
            position: Int,
            imageList: List<String>
        ): ImageViewDialogFragment {
            val zoomImageDialogFragment = ImageViewDialogFragment()
            val bundle = Bundle()
            // The caller must pass an actual ArrayList; any other List implementation makes this
            // cast throw ClassCastException.
            bundle.putStringArrayList("imageList", imageList as ArrayList<String>)
            bundle.putInt("position", position)
            zoomImageDialogFragment.arguments = bundle
            zoomImageDialogFragment.show(fragmentManager, "viewimage")

            return zoomImageDialogFragment
        }
    }

}

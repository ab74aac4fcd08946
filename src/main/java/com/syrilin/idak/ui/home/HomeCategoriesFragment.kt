/*
 * Shows a three-column grid of property categories and a vertical list of recent properties, both
 * fed by a HomeViewModel shared with the host activity. onViewCreated attaches the adapters and
 * then calls observeData, which ties every LiveData subscription to the view lifecycle. The
 * loading flag drives a progress bar, and the bottom-sheet state drives the top options bar.
 * Outside callers can switch the background card's corner radius, but only while the view exists.
 */
package com.syrilin.idak.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.adapters.PropertyCategoryAdapter
import com.syrilin.idak.adapters.RecentPropertyAdapter
import com.bdom.tools.utilitymethods.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

class HomeCategoriesFragment: Fragment(), KodeinAware {
    override val kodein: Kodein by closestKodein()
    /**
     * Kodein resolves this lazily; the first read is in onViewCreated, after the fragment is
     * attached.
     */
    private val homeViewModelFactory: HomeViewModelFactory by instance()

    private lateinit var viewModel: HomeViewModel
    /**
     * The click lambda is empty, so tapping a category has no effect.
     */
    val propertyCategoryAdapter = PropertyCategoryAdapter { category -> }
    private lateinit var recentPropertyAdapter: RecentPropertyAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home_categories, container, false)
    }

    /**
     * viewModel must be assigned before observeData runs, otherwise reading the lateinit property
     * throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // SETUP VARIABLES
        viewModel = ViewModelProvider(requireActivity(), homeViewModelFactory).get(HomeViewModel::class.java)

        // SETUP PROPERTY LISTS XML RECYCLERVIEW
        requireView().findViewById<RecyclerView>(R.id.rvPropertyCategories).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rvPropertyCategories).adapter = propertyCategoryAdapter

        // A new adapter is created for each view, unlike the category adapter, which lives as long
        // as the fragment.
        recentPropertyAdapter = RecentPropertyAdapter { }
        requireView().findViewById<RecyclerView>(R.id.rvRecent).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rvRecent).adapter = recentPropertyAdapter

        // The listener is empty, so taps on the search bar are consumed and do nothing.
        requireView().findViewById<CardView>(R.id.searchBar).setOnClickListener { }

        // OBSERVE DATA
        observeData()
    }

    private fun observeData() {
        // OBSERVE LOADING CATEGORY DATA
        viewModel.loadingCategoriesData.observe(viewLifecycleOwner, Observer {
            // GONE rather than INVISIBLE frees the progress bar's layout space once loading ends.
            if (it) {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        })

        // OBSERVE BOTTOM SHEET STATE - TO TOGGLE TITLE LAYOUT VISIBILITY
        viewModel.bottomSheetState.observe(viewLifecycleOwner, Observer {
            // Any state but expanded, null included, hides the bar instantly; for example,
            // STATE_COLLAPSED sets alpha to 0, while STATE_EXPANDED fades it in over 300 ms.
            if (it == null || it != BottomSheetBehavior.STATE_EXPANDED) {
                requireView().findViewById<FrameLayout>(R.id.navOptionsTop).alpha = 0f
            } else {
                requireView().findViewById<FrameLayout>(R.id.navOptionsTop).animate().alpha(1f).setDuration(300).start()
            }
        })

        // LIVE DATA - OBSERVE
        viewModel.propertyCategoryList.observe(viewLifecycleOwner, Observer {
            // Each emission hands the whole new list to the adapter.
            propertyCategoryAdapter.updatePostList(it)
        })
        viewModel.recentPropertyList.observe(viewLifecycleOwner, Observer {
            recentPropertyAdapter.updatePostList(it)
        })
    }

    /**
     * requireView throws if this is called before the view is created or after it is destroyed.
     */
    fun removeCardCornerRadius() {
        requireView().findViewById<CardView>(R.id.solidBackgroundLayer).radius = 0f
    }
    fun addCardCornerRadius() {
        // 20 is passed through ScreenUtils.dpToPx and the integer result is widened back to Float
        // for CardView.radius.
        requireView().findViewById<CardView>(R.id.solidBackgroundLayer).radius = ScreenUtils.dpToPx(20f).toFloat()
    }
}

/*
 * Shows one main category's page: a non-scrolling list of its sub categories above a paged list of
 * its listings, both inside one scroll view. The category arrives as a parcel in the fragment
 * arguments and is read in onCreate. onViewCreated then takes the activity-scoped view model,
 * builds both lists, asks the view model to load this category's listings and subscribes to its
 * live data. Tapping a sub category opens ListingActivity, and tapping a listing opens
 * ListingDetailsActivity. Home data that arrives later replaces the sub category rows.
 */
package com.syrilin.idak.ui.landing.listings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView

import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.ScrollControllLinearLayoutManager
import com.syrilin.idak.common.ToastUtils
import com.syrilin.idak.model.HomeData
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.landing.LandingModelFactory
import com.syrilin.idak.ui.landing.LandingViewModel
import com.syrilin.idak.ui.listing.ListingActivity
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.listing.data.ListingsAdapter
import com.bdom.tools.utilitymethods.ScreenUtils

import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

class LandingListingsFragment : Fragment(), KodeinAware {
    override val kodein by closestKodein()
    private val viewModelFactory: LandingModelFactory by instance()
    private lateinit var viewModel: LandingViewModel
    private lateinit var adapter: ListingsAdapter
    private lateinit var listingSubCategoryAdapter: LandingSubCategoryAdapter

    companion object {
        /**
         * Stores the category under key "data", the same key onCreate reads back. Arguments are
         * kept when the system recreates the fragment.
         */
        fun newInstance(mainCategory: MainCategory): LandingListingsFragment {
            val fragment = LandingListingsFragment()
            val bundle = Bundle().apply {
                this.putParcelable("data", mainCategory)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mainCategory: MainCategory

    override fun onCreate(savedInstanceState: Bundle?) {
        // Asserted non-null, so a fragment created without newInstance has no "data" argument and
        // throws here.
        mainCategory = this.arguments?.getParcelable("data")!!
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_landing_listings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to requireActivity(), so every fragment in the same activity shares one
        // LandingViewModel and its live data.
        viewModel =
            ViewModelProvider(requireActivity(), viewModelFactory).get(LandingViewModel::class.java)
        // Must run before setUpObservables, because the observers use the lateinit adapters
        // created here. It also calls getListings before listingsLiveData is asserted non-null.
        initializeUI()
        setUpObservables()
    }


    private fun initializeUI() {
        val relatedItemsScroll = requireView().findViewById<NestedScrollView>(R.id.relatedItemScrollView)
        // A minimum of one screen height keeps the scroll view filling the screen even when both
        // lists are short.
        relatedItemsScroll.minimumHeight = ScreenUtils.screenHeight

        // Passes the tapped sub category under "data" and the owning main category under
        // "mainCategory".
        listingSubCategoryAdapter = LandingSubCategoryAdapter(fun(it: SubCategory) {
                val intent = Intent(this.context, ListingActivity::class.java)
                intent.putExtra("data", it)
                intent.putExtra("mainCategory",mainCategory)
                startActivity(intent)
        })
        // Lists sit inside the scroll view, so their own scrolling is disabled
        var subCategoryLayoutManager = ScrollControllLinearLayoutManager(context)
        subCategoryLayoutManager.setScrollEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rvRides).layoutManager = subCategoryLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvRides).adapter = listingSubCategoryAdapter



        // Only the listing's _id is sent to the details screen, under "data".
        adapter = ListingsAdapter(null) { listItem ->
            val intent = Intent(context, ListingDetailsActivity::class.java)
            intent.putExtra("data", listItem._id)
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.txtBoostType).text = mainCategory.name


        var listingsLayoutManager = ScrollControllLinearLayoutManager(context)
        listingsLayoutManager.setScrollEnabled(false)
        requireView().findViewById<RecyclerView>(R.id.rvListings).layoutManager =
            listingsLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvListings).adapter = adapter

        // Starts loading for this category; the results arrive through listingsLiveData, which is
        // observed in setUpObservables.
        viewModel.getListings(mainCategory)


        // The first rows come straight from the parcelled category. The assertion throws if that
        // category's subcategories is null.
        populatesSubCategories(mainCategory.subcategories!!)
    }


    private fun setUpObservables() {

        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again for a new view.
        viewModel.listingsLiveData!!.observe(
            viewLifecycleOwner,
            Observer<PagedList<Listing>> {
                adapter.submitList(it)
                adapter.notifyDataSetChanged()
            })
        // Every error shows the same generic fallback toast; the exception itself is not
        // displayed.
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer<Exception> {
            ToastUtils.showToast(
                requireContext(),
                getString(R.string.fallback_error),
                ToastUtils.TYPES.ERROR
            )
        })
        viewModel.initialLoading.observe(viewLifecycleOwner, Observer<Boolean> {
            // Shows or hides the loading layout according to the initialLoading flag.
            changeVisibility(requireView().findViewById<ConstraintLayout>(R.id.loadingLayour), it)
        })
        // If no category matches this _id, or the match has no subcategories, the observer returns
        // early and the current rows stay as they are.
        viewModel.homeDataObservable.observe(
            viewLifecycleOwner,
            Observer<HomeData> {
               // Refresh sub categories from the last matching category in the new home data
               listingSubCategoryAdapter.setSubCategoryList(it.categories?.lastOrNull{it._id == mainCategory._id}?.subcategories?:return@Observer)
            })
    }

    private fun populatesSubCategories(subCategoryList: ArrayList<SubCategory>) {
        // The adapter copies the items, so later changes to this list do not reach the rows.
        listingSubCategoryAdapter.setSubCategoryList(subCategoryList)
    }
}

/*
 * A search screen that shows a filterable, paged list of listings. onCreate reads a preselected
 * main and sub category from the intent extras "data" and "title1", then runs configUI, loadData
 * and configObservables in that order. Typed text, main-category taps and filter results from the
 * drawer all flow into SearchNewViewModel. Its LiveData then drives the category strip, the
 * results list, the shimmer placeholder and the no-data and no-internet views. The activity
 * implements ListingFilter so the FiltersFragment placed in configUI can push filters back through
 * applyFilters and closeNavDrawer.
 */
package com.syrilin.idak.ui.search.newDesign

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syrilin.idak.R
import com.syrilin.idak.changeVisibility
import com.syrilin.idak.common.Helpers
import com.syrilin.idak.model.Listing
import com.syrilin.idak.model.ListingFilterModel
import com.syrilin.idak.model.MainCategory
import com.syrilin.idak.model.SubCategory
import com.syrilin.idak.ui.filters.FiltersFragment
import com.syrilin.idak.ui.filters.ListingFilter
import com.syrilin.idak.ui.landing.LandingMainCategoryAdapter
import com.syrilin.idak.ui.listing.ListingDetailsActivity
import com.syrilin.idak.ui.listing.data.ListingsAdapter
import com.bdom.tools.utilitymethods.ScreenUtils
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.navigation.NavigationView
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

class SearchNewActivity : AppCompatActivity(), KodeinAware, ListingFilter {
    val mTag: String = "SearchNewActivity"
    override val kodein: Kodein by closestKodein()
    private val SELECT_LOCATION_REQUEST_CODE = 679
    private val searchViewModelFactory: SearchNewViewModelFactory by instance()
    private lateinit var viewModel: SearchNewViewModel
    private lateinit var mainCategoryAdapter: LandingMainCategoryAdapter
    private lateinit var filterFragment: FiltersFragment
    /**
     * Starts as the intent's category and is replaced by category taps and by applyFilters; the
     * category-list observer uses it to re-highlight the strip.
     */
    private var selectedMainCategory: MainCategory? = null
    private var selectedSubCategory: SubCategory? = null
    private lateinit var searchAdapter: ListingsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_new2)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The !! holds because setSupportActionBar was just given a toolbar.
        Helpers.changeSupportActionHomeButton(this, supportActionBar!!)
        viewModel = ViewModelProvider(this, searchViewModelFactory)
            .get(SearchNewViewModel::class.java)
        // Both selections must be read before configUI, which hands them to
        // FiltersFragment.newInstance; configObservables runs last because its observers use the
        // lateinit adapters that configUI assigns.
        selectedMainCategory = intent.getParcelableExtra("data")
        selectedSubCategory = intent.getParcelableExtra("title1")
        configUI()
        loadData()
        configObservables()
    }

    private fun configUI() {
        // The view model survives configuration changes, so this resets searchParams left over
        // from an earlier instance of the screen.
        viewModel.searchParams.clear()
        supportFragmentManager.beginTransaction().apply {
            filterFragment =
                FiltersFragment.newInstance(selectedMainCategory, selectedSubCategory)
            replace(R.id.filterFragmentView, filterFragment)
            // commitNow attaches the fragment synchronously, so filterFragment is ready before a
            // category tap can call changeFilterOptions on it.
            commitNow()
        }
        // Fits three cards across after 16dp of padding, using integer division; e.g. a 1080px
        // screen at density 3 gives (1080 - 48) / 3 = 344px wide, 481px tall (344 * 1.4
        // truncated), and a card height of 481 + 72 = 553px.
        val cardWidth: Int = ((ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(16f)) / 3)

        val defaultHeight: Int = (cardWidth * 1.4).toInt()
        findViewById<CardView>(R.id.mainCategoriesCard).apply {
            val lp =
                layoutParams
            // The existing LayoutParams object is changed in place during onCreate, before the
            // card is first laid out.
            lp.height =
                (defaultHeight + ScreenUtils.dpToPx(24f))
        }
        // Both variables are captured by the listener below and keep their values between offset
        // callbacks.
        var totalScrollRange = -1.0
        var isShow = true
        findViewById<AppBarLayout>(R.id.appbar)
            .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    Log.d(mTag, "VerticleOffSet- ${verticalOffset}")
                    Log.d(mTag, "totalScrollRange- ${appBarLayout.totalScrollRange.toDouble()}")
                    // -1.0 marks "not yet read"; the range is cached on the first callback and
                    // later changes to it are not picked up.
                    if (totalScrollRange == -1.0) {
                        totalScrollRange = appBarLayout.totalScrollRange.toDouble()
                    }
                    // verticalOffset runs from 0 when expanded to -totalScrollRange when
                    // collapsed, so this is the distance still expanded; e.g. range 400 and offset
                    // -100 give 300.
                    val scrollRange = verticalOffset + totalScrollRange
                    when {
                        // Fully collapsed: the toolbar shows "Search" and the content is hidden,
                        // and isShow is re-armed so the next expansion blanks the title again.
                        scrollRange == 0.0 -> {
                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title =
                                "Search"
                            findViewById<FrameLayout>(R.id.collapsingContent).visibility =
                                View.INVISIBLE
                            isShow = true
                        }
                        scrollRange == -0.5 -> {
                            findViewById<FrameLayout>(R.id.collapsingContent).visibility =
                                View.VISIBLE
                        }
                        // Runs once on leaving the collapsed state (and on the first callback,
                        // since isShow starts true), so the title and visibility are not reset on
                        // every scroll step.
                        isShow -> {
                            findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).title =
                                " "
                            isShow = false
                            findViewById<FrameLayout>(R.id.collapsingContent).visibility =
                                View.VISIBLE
                        }
                    }

                    // Fade the collapsing content by the remaining share of the scroll range
                    val alphaValue = ((100 * (scrollRange / totalScrollRange)) / 100)
                    Log.d(mTag, "alphaValue- $alphaValue")
                    // With range 400 and 300 still expanded, alpha is 0.75; expanded gives 1 and
                    // collapsed gives 0. A zero range would give 0.0 / 0.0, which is NaN.
                    findViewById<FrameLayout>(R.id.collapsingContent).alpha = alphaValue.toFloat()
                }
            })

        findViewById<RecyclerView>(R.id.rvMainCatSearch)
            .apply {
                layoutManager = LinearLayoutManager(this@SearchNewActivity, RecyclerView.HORIZONTAL, false)
            }
        // A tap pushes the category into the view model, remembers it for later re-highlighting,
        // and rebuilds the filter drawer's options in "searchFilter" mode.
        mainCategoryAdapter =
            LandingMainCategoryAdapter { position, selectedCategory ->
                viewModel.setMainCategory(selectedCategory)
                selectedMainCategory = selectedCategory
                filterFragment.changeFilterOptions(selectedMainCategory!!, "searchFilter", null, false)
            }
        findViewById<RecyclerView>(R.id.rvMainCatSearch)
            .adapter = mainCategoryAdapter
        findViewById<RecyclerView>(R.id.rvSearchResults)
            .apply {
                layoutManager = LinearLayoutManager(this@SearchNewActivity)
            }

        // A tapped listing opens its details screen, with the listing's _id passed as the "data"
        // extra.
        searchAdapter = ListingsAdapter(null) { clickedListingItem ->
            startActivity(
                Intent(this, ListingDetailsActivity::class.java).apply {
                    putExtra("data", clickedListingItem._id)
                })
        }

        findViewById<RecyclerView>(R.id.rvSearchResults)
            .adapter = searchAdapter

        findViewById<EditText>(R.id.etSearchFiled).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // After every edit the whole current text becomes the query; a null Editable
                // passes null.
                viewModel.setQuery(s?.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }


    private fun loadData() {
        // The result arrives asynchronously through mainCategoriesObservable, which is observed in
        // configObservables.
        viewModel.getMainCategoryList()
    }

    private fun configObservables() {
        viewModel.noDataAvailableObserver.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // Only an explicit true shows the no-data view; false or null hides it.
                if (t == true) {
                    findViewById<View>(R.id.noData).changeVisibility(true)
                } else {
                    findViewById<View>(R.id.noData).changeVisibility(false)
                }
            }
        })
        viewModel.mainCategoriesObservable.observe(this, Observer<List<MainCategory>> {
            mainCategoryAdapter.setMainCategoryList(it)
            // On each emission of the list, a preselected sub category takes precedence over the
            // main one, so only one of the two selections is sent to the view model.
            if (selectedSubCategory != null) {
                viewModel.setSubCategory(selectedSubCategory!!)
            } else if (selectedMainCategory != null) {
                viewModel.setMainCategory(selectedMainCategory!!)
            }
            // Highlighting happens after setMainCategoryList, so the strip already holds the
            // category being selected by id.
            if (selectedMainCategory != null) {
                mainCategoryAdapter.setSelectedCategoryById(selectedMainCategory!!._id)
            }
        })
        viewModel.errorMessage.observe(this, Observer<Exception?> {

            findViewById<View>(R.id.noInternet).changeVisibility(true)
        })

        viewModel.searchLiveData.observe(this, Observer<PagedList<Listing>?>() {
            searchAdapter.submitList(it)
        })

        // A null value is treated as not loading and hides the shimmer.
        viewModel.loadingSearchData.observe(this, Observer<Boolean?> { isLoading ->
            if (isLoading == true) {
                showProgress()
            } else {
                hideProgress()
            }
        })
    }

    private fun showProgress() {
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
    }

    private fun hideProgress() {
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE
        findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
    }

    override fun fragmentReady() {

    }

    override fun applyFilters(filter: ListingFilterModel) {
        // The filter model is stored before applyFilters runs, so the view model searches with the
        // new filter.
        viewModel.listingFilterModel = filter
        viewModel.applyFilters()
        if (filter.mainCategoryId != null) {
            mainCategoryAdapter.getMainCategoryById(filter.mainCategoryId!!)
        } else {
            mainCategoryAdapter.getSelectedCategory()
        }
        if (viewModel.listingFilterModel.category != null) {
            // This may set selectedMainCategory to null if the filter's category has no
            // mainCategory.
            selectedMainCategory = filter.category?.mainCategory
        }
        // The strip is re-highlighted only when the filter names a main category id.
        filter.mainCategoryId?.let { mainCategoryAdapter.setSelectedCategoryById(it) }
    }

    override fun clearFilter() {
    }

    override fun closeNavDrawer() {
        // Closes the drawer opened by the filter menu item, which the filter fragment requests
        // through ListingFilter.
        findViewById<DrawerLayout>(R.id.drawerLayout)
            .closeDrawer(findViewById<NavigationView>(R.id.navView))
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up acts as back, and the filter item opens the navView drawer; every item still
            // falls through to the superclass, whose result is returned.
            android.R.id.home -> {
                onBackPressed()
            }
            R.id.filter -> {
                findViewById<DrawerLayout>(R.id.drawerLayout)
                    .openDrawer(findViewById<NavigationView>(R.id.navView))
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
